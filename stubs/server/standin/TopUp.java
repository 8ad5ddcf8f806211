/*
 * Part of the backend stand-in (see BackendServer): a prepaid account's credit movements
 * (memberGetTransactionHistory: its bets from data "bets", their cancels, its paid top-ups and its credit transfers
 * to and from other accounts, from data "transfers") and the top-up
 * commands getTopUpAmountOptions, getTopUpTheNux, getTopUpPaymentGateway, getTopUpStatus and getTopUpHistory.
 * Top-ups are kept in data "topUps". The payment side is a billing service: this stand-in never sees a payment, so
 * every top-up stays "waiting user transfer" (only test code marks one paid, in the state it reads).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import static standin.BackendServer.money;
import static standin.BackendServer.credit;
import standin.BackendServer.Call;
import standin.BackendServer.Refusal;

public final class TopUp {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final String WAITING = "waiting user transfer", PAID = "success";
    private static final String THENUX = "TheNux Wallet", GATEWAY = "Payment Gateway";

    private final BackendServer server;

    private TopUp(BackendServer server) {
        this.server = server;
    }

    static void install(BackendServer server) {
        TopUp topUp = new TopUp(server);
        server.commands.put("memberGetTransactionHistory", topUp::transactions);
        server.commands.put("getTopUpAmountOptions", topUp::amountOptions);
        server.commands.put("getTopUpTheNux", topUp::theNux);
        server.commands.put("getTopUpPaymentGateway", topUp::gateway);
        server.commands.put("getTopUpStatus", topUp::status);
        server.commands.put("getTopUpHistory", topUp::history);
    }

    /** The account's credit movements, newest first, each with the balance after it, as the current balance unwinds. */
    private JsonObject transactions(Call call) {
        JsonObject account = call.account;
        long userID = account.get("userID").getAsLong();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("bets")) {
            JsonObject bet = element.getAsJsonObject();
            if (bet.get("userID").getAsLong() == userID) {
                String betID = bet.get("betID").getAsString();
                double total = bet.get("totalAmount").getAsDouble();
                long placed = bet.get("betTimestamp").getAsLong();
                rows.add(movement(placed, call.message("transactionBet").replace("{betID}", betID), -total));
                if ("Cancelled".equals(BackendServer.text(bet, "betStatus"))) {
                    long cancelled = bet.has("cancelTimestamp") ? bet.get("cancelTimestamp").getAsLong() : placed;
                    rows.add(movement(cancelled, call.message("transactionCancel").replace("{betID}", betID), total));
                }
            }
        }
        for (JsonObject topUp : topUps(userID)) {
            if (PAID.equals(BackendServer.text(topUp, "status"))) {
                rows.add(movement(topUp.get("paidTimestamp").getAsLong(),
                        call.message("transactionTopUp").replace("{id}", topUp.get("id").getAsString()), topUp.get("amount").getAsDouble()));
            }
        }
        for (JsonElement element : server.data.getAsJsonArray("transfers")) {
            JsonObject transfer = element.getAsJsonObject();
            boolean out = transfer.get("senderID").getAsLong() == userID;
            if (out || transfer.get("receiverID").getAsLong() == userID) {
                JsonObject other = server.accounts.get(transfer.get(out ? "receiverID" : "senderID").getAsLong());
                double amount = transfer.get("amount").getAsDouble();
                rows.add(movement(transfer.get("timestamp").getAsLong(), call.message(out ? "transactionTransferOut" : "transactionTransferIn")
                        .replace("{username}", BackendServer.text(other, "username")), out ? -amount : amount));
            }
        }
        // Newest first; of two at the same second, the one recorded later (the sort is stable).
        Collections.reverse(rows);
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("ts").getAsLong()).reversed());
        double balance = account.get("creditBalance").getAsDouble();
        JsonArray history = new JsonArray();
        for (JsonObject row : rows) {
            row.remove("ts");
            double amount = row.remove("value").getAsDouble();
            row.addProperty("balance", money(balance));
            balance -= amount;
            history.add(row);
        }
        return page(call, history, "transactionHistory");
    }

    private static JsonObject movement(long ts, String subject, double amount) {
        JsonObject row = new JsonObject();
        row.addProperty("ts", ts);
        row.addProperty("value", amount);
        row.addProperty("created_at", time(ts));
        row.addProperty("subject", subject);
        row.addProperty("amount", money(amount));
        return row;
    }

    private JsonObject amountOptions(Call call) {
        JsonObject settings = settings();
        JsonObject answer = new JsonObject();
        answer.add("topUpAmountOptions", settings.get("amountOptions"));
        answer.add("topUpDefaultAmount", settings.get("defaultAmount"));
        return credit(answer, call.account);
    }

    /** A TheNux wallet top-up of the amount: the waiting one of that amount, or a new one. */
    private JsonObject theNux(Call call) throws Refusal {
        JsonObject wallet = settings().getAsJsonObject("theNuxWallet");
        JsonObject topUp = waiting(call, THENUX, wallet, 0);
        JsonObject answer = new JsonObject();
        answer.add("qrData", topUp.get("qrData"));
        answer.add("link", topUp.get("qrData"));
        answer.add("topUpID", topUp.get("id"));
        answer.add("theNuxAppID", settings().get("theNuxAppID"));
        answer.add("theNuxMinimumVersionCode", settings().get("theNuxMinimumVersionCode"));
        return credit(answer, call.account);
    }

    /** A payment-gateway invoice in the chosen wallet (the first when none): the unexpired waiting one, or a new one. */
    private JsonObject gateway(Call call) throws Refusal {
        String walletType = BackendServer.text(call.params, "walletType");
        JsonArray wallets = settings().getAsJsonArray("wallets");
        JsonObject wallet = walletType.isEmpty() ? wallets.get(0).getAsJsonObject() : null;
        for (JsonElement candidate : wallets) {
            if (candidate.getAsJsonObject().get("value").getAsString().equals(walletType)) {
                wallet = candidate.getAsJsonObject();
            }
        }
        if (wallet == null) {
            throw call.refuse("unknownWallet");
        }
        JsonObject topUp = waiting(call, GATEWAY, wallet, settings().get("gatewayMinutes").getAsLong() * 60);
        long now = Instant.now().getEpochSecond();
        long deviceNow = call.params.has("nowTS") ? call.params.get("nowTS").getAsLong() : now;
        JsonArray walletList = new JsonArray();
        for (JsonElement candidate : wallets) {
            walletList.add(walletEntry(candidate.getAsJsonObject()));
        }
        JsonObject answer = new JsonObject();
        answer.add("walletList", walletList);
        answer.addProperty("cryptoAmount", topUp.get("crypto").getAsString() + " " + topUp.get("symbol").getAsString());
        answer.add("address", topUp.get("address"));
        answer.add("qrData", topUp.get("qrData"));
        // On the device's clock, which the countdown compares it with.
        answer.addProperty("expirationDateTS", deviceNow + topUp.get("expirationTimestamp").getAsLong() - now);
        answer.add("topUpID", topUp.get("id"));
        return credit(answer, call.account);
    }

    /** The account's waiting top-up of that kind, wallet and amount (unexpired, where it expires), or a new one. */
    private JsonObject waiting(Call call, String paymentType, JsonObject wallet, long lifetime) throws Refusal {
        JsonObject account = call.account;
        if (!"prepaid".equals(BackendServer.text(account, "creditSetting"))) {
            throw call.refuse("topUpPrepaidOnly");
        }
        BigDecimal amount;
        try {
            amount = call.params.get("amount").getAsBigDecimal().stripTrailingZeros();
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            throw call.refuse("topUpBadAmount");
        }
        long now = Instant.now().getEpochSecond();
        String value = wallet.get("value").getAsString();
        for (JsonObject topUp : topUps(account.get("userID").getAsLong())) {
            if (WAITING.equals(BackendServer.text(topUp, "status")) && paymentType.equals(BackendServer.text(topUp, "paymentType"))
                    && value.equals(BackendServer.text(topUp, "walletType")) && amount.compareTo(topUp.get("amount").getAsBigDecimal()) == 0
                    && (lifetime == 0 || topUp.get("expirationTimestamp").getAsLong() > now)) {
                return topUp;
            }
        }

        long id = settings().get("firstTopUpID").getAsLong();
        for (JsonElement topUp : server.data.getAsJsonArray("topUps")) {
            id = Math.max(id, topUp.getAsJsonObject().get("id").getAsLong() + 1);
        }
        String crypto = amount.divide(wallet.get("rate").getAsBigDecimal(), wallet.get("decimals").getAsInt(), RoundingMode.UP).toPlainString();
        String address = wallet.get("addressPrefix").getAsString()
                + UUID.nameUUIDFromBytes((value + id).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        JsonObject topUp = new JsonObject();
        topUp.addProperty("id", id);
        topUp.add("userID", account.get("userID"));
        topUp.addProperty("paymentType", paymentType);
        topUp.addProperty("walletType", value);
        topUp.addProperty("amount", amount.doubleValue());
        topUp.addProperty("crypto", crypto);
        topUp.add("symbol", wallet.get("symbol"));
        topUp.add("rate", wallet.get("rate"));
        topUp.addProperty("address", address);
        topUp.addProperty("qrData", paymentType.equals(THENUX)
                ? settings().get("theNuxLink").getAsString() + "?topUpID=" + id + "&address=" + address + "&amount=" + crypto
                : value + ":" + address + "?amount=" + crypto);
        topUp.addProperty("createdTimestamp", now);
        topUp.addProperty("expirationTimestamp", lifetime == 0 ? 0 : now + lifetime);
        topUp.addProperty("status", WAITING);
        topUp.addProperty("transactionHash", "");
        server.data.getAsJsonArray("topUps").add(topUp);
        return topUp;
    }

    private JsonObject status(Call call) throws Refusal {
        long topUpID = call.params.has("topUpID") ? call.params.get("topUpID").getAsLong() : 0;
        JsonObject topUp = find(topUpID);
        if (topUp == null || topUp.get("userID").getAsLong() != call.account.get("userID").getAsLong()) {
            throw call.refuse("topUpNotFound");
        }
        JsonObject answer = new JsonObject();
        answer.add("topUpStatus", topUp.get("status"));
        return credit(answer, call.account);
    }

    private JsonObject history(Call call) {
        JsonArray rows = new JsonArray();
        List<JsonObject> topUps = topUps(call.account.get("userID").getAsLong());
        for (int k = topUps.size() - 1; k >= 0; k--) {
            JsonObject topUp = topUps.get(k);
            String status = topUp.get("status").getAsString();
            JsonObject row = new JsonObject();
            row.add("id", topUp.get("id"));
            row.addProperty("createdDate", time(topUp.get("createdTimestamp").getAsLong()));
            row.addProperty("myrAmount", money(topUp.get("amount").getAsDouble()));
            row.addProperty("cryptoAmount", topUp.get("crypto").getAsString() + " " + topUp.get("symbol").getAsString());
            row.addProperty("cryptoMyrRate", money(topUp.get("rate").getAsDouble()));
            row.add("transactionHash", topUp.get("transactionHash"));
            row.addProperty("transactionDate", topUp.has("paidTimestamp") ? time(topUp.get("paidTimestamp").getAsLong()) : "");
            row.addProperty("statusDisplay", call.message(status.equals(PAID) ? "topUpSuccess" : "topUpWaiting"));
            row.addProperty("status", status);
            row.add("walletType", topUp.get("walletType"));
            row.add("paymentType", topUp.get("paymentType"));
            rows.add(row);
        }
        JsonObject answer = page(call, rows, "topUpHistory");
        JsonArray walletList = new JsonArray();
        for (JsonElement wallet : settings().getAsJsonArray("wallets")) {
            walletList.add(walletEntry(wallet.getAsJsonObject()));
        }
        answer.add("walletList", walletList);
        return answer;
    }

    /** The page asked for (params pageNumber, pagingCount rows a page; at least one page) under that key. */
    private JsonObject page(Call call, JsonArray rows, String key) {
        int size = server.data.get("pagingCount").getAsInt();
        int totalPage = Math.max(1, (rows.size() + size - 1) / size);
        int pageNumber = call.params.has("pageNumber") ? call.params.get("pageNumber").getAsInt() : 1;
        pageNumber = Math.min(Math.max(pageNumber, 1), totalPage);
        JsonArray page = new JsonArray();
        for (int k = (pageNumber - 1) * size; k < Math.min(rows.size(), pageNumber * size); k++) {
            page.add(rows.get(k));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalPage", totalPage);
        answer.addProperty("pageNumber", pageNumber);
        answer.addProperty("totalRecord", rows.size());
        answer.addProperty("numRecord", page.size());
        answer.add(key, page);
        return credit(answer, call.account);
    }

    private JsonObject find(long topUpID) {
        for (JsonElement topUp : server.data.getAsJsonArray("topUps")) {
            if (topUp.getAsJsonObject().get("id").getAsLong() == topUpID) {
                return topUp.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account's top-ups, oldest first. */
    private List<JsonObject> topUps(long userID) {
        List<JsonObject> topUps = new ArrayList<>();
        for (JsonElement topUp : server.data.getAsJsonArray("topUps")) {
            if (topUp.getAsJsonObject().get("userID").getAsLong() == userID) {
                topUps.add(topUp.getAsJsonObject());
            }
        }
        return topUps;
    }

    private JsonObject settings() {
        return server.data.getAsJsonObject("topUpSettings");
    }

    private static JsonObject walletEntry(JsonObject wallet) {
        JsonObject entry = new JsonObject();
        entry.add("value", wallet.get("value"));
        entry.add("text", wallet.get("text"));
        return entry;
    }

    private static String time(long epochSecond) {
        return Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault()).format(TIME);
    }
}
