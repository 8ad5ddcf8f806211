/*
 * Part of the backend stand-in (see BackendServer): the payment commands of the Payment tabs. Payments are kept
 * in data "payments", each recorded by an upline (clientID) with one of its downlines (downlineID) or one of its
 * customers (customerID, data "customers"), as a "pay" (money out, payout negative) or a "receive" (money in,
 * payout positive). A downline's balance is its account's paymentBalance, a customer's its balance; each payment
 * moves it by its payout and its removal moves it back. A member's own payments are those its upline recorded
 * with it, seen from its side.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static standin.BackendServer.groupedMoney;
import standin.BackendServer.Call;
import standin.BackendServer.Refusal;

final class Payments {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    private final BackendServer server;

    private Payments(BackendServer server) {
        this.server = server;
    }

    static void install(BackendServer server) {
        Payments payments = new Payments(server);
        server.commands.put("memberGetPaymentHistory", payments::history);
        server.commands.put("getDownlinePaymentSummaryList", payments::downlineSummary);
        server.commands.put("memberGetPaymentListing", payments::downlineDetail);
        server.commands.put("memberGetDownlinePaymentInfo", payments::downlineInfo);
        server.commands.put("memberPaymentTransaction", payments::downlineTransaction);
        server.commands.put("memberRemoveDownlinePayment", payments::downlineRemove);
        server.commands.put("getCustomerPaymentSummaryList", payments::customerSummary);
        server.commands.put("getCustomerPaymentDetailList", payments::customerDetail);
        server.commands.put("getCustomerPaymentInfo", payments::customerInfo);
        server.commands.put("memberCustomerPaymentTransaction", payments::customerTransaction);
        server.commands.put("memberRemoveCustomerPayment", payments::customerRemove);
        server.commands.put("getCustomerData", payments::customerData);
        server.commands.put("editCustomerData", payments::editCustomer);
    }

    /** The account's payments with its upline, newest first, paged (totalPage style). */
    private JsonObject history(Call call) {
        JsonObject upline = server.accounts.get(call.account.get("uplineID").getAsLong());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject payment : payments("downlineID", call.account)) {
            // The upline's "receive" is money this account paid out.
            double amount = -payout(payment);
            JsonObject row = new JsonObject();
            row.add("date", payment.get("date"));
            row.addProperty("subject", call.message(amount < 0 ? "paymentPay" : "paymentReceive").replace("{name}", upline == null ? "" : BackendServer.text(upline, "username")));
            row.addProperty("amount", groupedMoney(amount));
            rows.add(row);
        }
        int paging = server.data.get("pagingCount").getAsInt(), page = page(call), totalPage = Math.max(1, (rows.size() + paging - 1) / paging);
        JsonArray paymentList = page(rows, page);
        JsonObject answer = new JsonObject();
        answer.addProperty("totalPage", totalPage);
        answer.addProperty("pageNumber", page);
        answer.addProperty("totalRecord", rows.size());
        answer.addProperty("numRecord", paymentList.size());
        answer.add("paymentList", paymentList);
        return answer;
    }

    /** The account's direct downlines with their balances and last payments, paged (numRecord style). */
    private JsonObject downlineSummary(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject downline : server.downlines(call.account)) {
            JsonObject row = new JsonObject();
            row.add("id", downline.get("userID"));
            row.add("name", downline.get("name"));
            row.add("username", downline.get("username"));
            row.add("hierarchy", downline.get("userType"));
            row.addProperty("balance", groupedMoney(downline.get("paymentBalance").getAsDouble()));
            lastPayment(row, payments("downlineID", downline));
            rows.add(row);
        }
        return summary(call, "downlines", rows);
    }

    private JsonObject downlineDetail(Call call) throws Refusal {
        JsonObject downline = downline(call, "downlineID");
        JsonObject answer = new JsonObject();
        answer.add("username", downline.get("username"));
        answer.add("paymentList", detail(call, downline.get("paymentBalance").getAsDouble(), payments("downlineID", downline), downline));
        return answer;
    }

    /** AddDownlinePaymentActivity sends the downline's id as clientID. */
    private JsonObject downlineInfo(Call call) throws Refusal {
        JsonObject downline = downline(call, "clientID");
        JsonObject answer = new JsonObject();
        answer.add("username", downline.get("username"));
        answer.add("name", downline.get("name"));
        answer.add("balance", downline.get("paymentBalance"));
        return answer;
    }

    private JsonObject downlineTransaction(Call call) throws Refusal {
        return transaction(call, "downlineID", downline(call, "downlineID"), "paymentBalance");
    }

    private JsonObject downlineRemove(Call call) throws Refusal {
        return remove(call, "downlineID", downline(call, "downlineID"), "paymentBalance");
    }

    private JsonObject customerSummary(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("customers")) {
            JsonObject customer = element.getAsJsonObject();
            if (customer.get("clientID").getAsLong() == call.account.get("userID").getAsLong()) {
                JsonObject row = new JsonObject();
                row.add("id", customer.get("id"));
                row.add("customerPhone", customer.get("phone"));
                row.add("name", customer.get("name"));
                row.addProperty("balance", groupedMoney(customer.get("balance").getAsDouble()));
                lastPayment(row, payments("customerID", customer));
                rows.add(row);
            }
        }
        return summary(call, "customerList", rows);
    }

    private JsonObject customerDetail(Call call) throws Refusal {
        JsonObject customer = customer(call);
        JsonObject answer = new JsonObject();
        answer.add("phone", customer.get("phone"));
        answer.add("paymentList", detail(call, customer.get("balance").getAsDouble(), payments("customerID", customer), null));
        return answer;
    }

    private JsonObject customerInfo(Call call) throws Refusal {
        JsonObject customer = customer(call);
        JsonObject answer = new JsonObject();
        answer.add("phone", customer.get("phone"));
        answer.add("name", customer.get("name"));
        answer.add("balance", customer.get("balance"));
        return answer;
    }

    private JsonObject customerTransaction(Call call) throws Refusal {
        return transaction(call, "customerID", customer(call), "balance");
    }

    private JsonObject customerRemove(Call call) throws Refusal {
        return remove(call, "customerID", customer(call), "balance");
    }

    private JsonObject customerData(Call call) throws Refusal {
        JsonObject customer = customer(call);
        JsonObject answer = new JsonObject();
        answer.add("phone", customer.get("phone"));
        answer.add("name", customer.get("name"));
        return answer;
    }

    private JsonObject editCustomer(Call call) throws Refusal {
        JsonObject customer = customer(call);
        String name = BackendServer.text(call.params, "name").trim();
        if (name.isEmpty()) {
            throw call.refuse("customerNameEmpty");
        }
        customer.addProperty("name", name);
        call.statusMsg = call.message("customerUpdated");
        return new JsonObject();
    }

    /** A "pay" or "receive" of a positive amount with at most two decimals, moving the balance by its payout. */
    private JsonObject transaction(Call call, String key, JsonObject party, String balanceKey) throws Refusal {
        BigDecimal amount;
        try {
            amount = new BigDecimal(BackendServer.text(call.params, "amount").trim());
        } catch (NumberFormatException e) {
            throw call.refuse("paymentBadAmount");
        }
        if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > server.data.get("decimalPlaces").getAsInt()) {
            throw call.refuse("paymentBadAmount");
        }
        String type = BackendServer.text(call.params, "paymentType");
        if (!type.equals("pay") && !type.equals("receive")) {
            throw call.refuse("badPaymentType");
        }
        long id = 1;
        for (JsonElement payment : server.data.getAsJsonArray("payments")) {
            id = Math.max(id, payment.getAsJsonObject().get("id").getAsLong() + 1);
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("id", id);
        payment.add("clientID", call.account.get("userID"));
        payment.addProperty(key, id(key, party));
        payment.addProperty("type", type);
        payment.addProperty("amount", amount.doubleValue());
        payment.addProperty("date", LocalDateTime.now().format(DATE));
        server.data.getAsJsonArray("payments").add(payment);
        party.addProperty(balanceKey, round(party.get(balanceKey).getAsDouble() + payout(payment)));
        call.statusMsg = call.message("paymentAdded");
        JsonObject answer = new JsonObject();
        answer.add("balance", party.get(balanceKey));
        return answer;
    }

    /** Removes the payments transIDArr names, each one of this party's, moving the balance back. */
    private JsonObject remove(Call call, String key, JsonObject party, String balanceKey) throws Refusal {
        List<JsonObject> removed = new ArrayList<>();
        JsonArray ids = call.params.has("transIDArr") ? call.params.getAsJsonArray("transIDArr") : new JsonArray();
        for (JsonElement id : ids) {
            JsonObject found = null;
            for (JsonObject payment : payments(key, party)) {
                if (payment.get("id").getAsLong() == id.getAsLong()) {
                    found = payment;
                }
            }
            if (found == null) {
                throw call.refuse("paymentNotFound");
            }
            removed.add(found);
        }
        if (removed.isEmpty()) {
            throw call.refuse("paymentNotFound");
        }
        for (JsonObject payment : removed) {
            server.data.getAsJsonArray("payments").remove(payment);
            party.addProperty(balanceKey, round(party.get(balanceKey).getAsDouble() - payout(payment)));
        }
        call.statusMsg = call.message("paymentRemoved");
        return new JsonObject();
    }

    /** The account's direct downline named by that param. */
    private JsonObject downline(Call call, String param) throws Refusal {
        JsonObject downline = call.params.has(param) ? server.accounts.get(call.params.get(param).getAsLong()) : null;
        if (downline == null || !downline.get("uplineID").equals(call.account.get("userID"))) {
            throw call.refuse("downlineNotFound");
        }
        return downline;
    }

    /** The account's customer named by customerID. */
    private JsonObject customer(Call call) throws Refusal {
        for (JsonElement element : server.data.getAsJsonArray("customers")) {
            JsonObject customer = element.getAsJsonObject();
            if (customer.get("id").getAsString().equals(BackendServer.text(call.params, "customerID"))
                    && customer.get("clientID").equals(call.account.get("userID"))) {
                return customer;
            }
        }
        throw call.refuse("customerNotFound");
    }

    /** The id of a downline (its account) or a customer. */
    private static long id(String key, JsonObject party) {
        return party.get(key.equals("downlineID") ? "userID" : "id").getAsLong();
    }

    /** The payments with that party, newest first. */
    private List<JsonObject> payments(String key, JsonObject party) {
        List<JsonObject> payments = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("payments")) {
            JsonObject payment = element.getAsJsonObject();
            if (payment.has(key) && payment.get(key).getAsLong() == id(key, party)) {
                payments.add(0, payment);
            }
        }
        return payments;
    }

    /** Money in for the recorder is positive. */
    private static double payout(JsonObject payment) {
        double amount = payment.get("amount").getAsDouble();
        return payment.get("type").getAsString().equals("receive") ? amount : -amount;
    }

    /** Rows of a detail list, newest first, each with the balance just after it (worked back from today's). */
    private static JsonArray detail(Call call, double balance, List<JsonObject> payments, JsonObject downline) {
        JsonArray paymentList = new JsonArray();
        for (JsonObject payment : payments) {
            double payout = payout(payment);
            JsonObject row = new JsonObject();
            row.add("id", payment.get("id"));
            row.add("date", payment.get("date"));
            if (downline != null) {
                row.addProperty("remark", call.message(payout < 0 ? "paymentPay" : "paymentReceive").replace("{name}", downline.get("username").getAsString()));
            }
            row.addProperty("payout", groupedMoney(payout));
            row.addProperty("balance", groupedMoney(balance));
            paymentList.add(row);
            balance = round(balance - payout);
        }
        return paymentList;
    }

    private static void lastPayment(JsonObject row, List<JsonObject> payments) {
        row.addProperty("lastPayment", groupedMoney(payments.isEmpty() ? 0 : payout(payments.get(0))));
        row.addProperty("lastPaymentDate", payments.isEmpty() ? "-" : payments.get(0).get("date").getAsString());
    }

    /** A numRecord-style page: numRecord is the whole count. */
    private JsonObject summary(Call call, String key, List<JsonObject> rows) {
        int page = page(call);
        JsonObject answer = new JsonObject();
        answer.addProperty("pageNumber", page);
        answer.addProperty("numRecord", rows.size());
        answer.add(key, page(rows, page));
        return answer;
    }

    private static int page(Call call) {
        return Math.max(1, call.params.has("pageNumber") ? call.params.get("pageNumber").getAsInt() : 1);
    }

    private JsonArray page(List<JsonObject> rows, int page) {
        int paging = server.data.get("pagingCount").getAsInt();
        JsonArray array = new JsonArray();
        rows.subList(Math.min(rows.size(), (page - 1) * paging), Math.min(rows.size(), page * paging)).forEach(array::add);
        return array;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
