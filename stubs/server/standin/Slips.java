/*
 * Part of the backend stand-in (see BackendServer): the play-slip commands memberBetHistory, cancelBet and
 * getDownlineAndCustomerData, over the bets that Bets keeps in data "bets". An account sees its own slips and, for
 * an agent, those of every account below it; the search filters are the searchData items the search screens send.
 * A slip may be cancelled while it is "Successful" and none of its draws has passed; cancelling gives its cost back
 * to the account that placed it. A slip's payout is what its entries won in the draw results (Reports.payout).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import static standin.BackendServer.money;
import static standin.BackendServer.credit;
import standin.BackendServer.Call;
import standin.BackendServer.Refusal;

import static standin.BackendServer.text;

final class Slips {
    /** The betStatus choices of the search screen by id; 0 is all. */
    private static final String[] STATUS = {"", "Successful", "Cancelled", "Error"};

    private final BackendServer server;

    private Slips(BackendServer server) {
        this.server = server;
    }

    static void install(BackendServer server) {
        Slips slips = new Slips(server);
        server.commands.put("memberBetHistory", slips::history);
        server.commands.put("cancelBet", slips::cancel);
        server.commands.put("getDownlineAndCustomerData", slips::downlinesAndCustomers);
    }

    private JsonObject history(Call call) {
        List<JsonObject> bets = visible(call.account);
        JsonArray searchData = call.params.has("searchData") ? call.params.getAsJsonArray("searchData") : new JsonArray();
        for (JsonElement element : searchData) {
            JsonObject item = element.getAsJsonObject();
            String value = text(item, "dataValue");
            switch (text(item, "dataName")) {
                case "historyDate":
                    String from = text(item, "tsFrom"), to = text(item, "tsTo");
                    keep(bets, bet -> (from.isEmpty() || time(bet) >= Long.parseLong(from)) && (to.isEmpty() || time(bet) <= Long.parseLong(to)));
                    break;
                case "downlineUsername":
                    Set<Long> group = group(account(value));
                    keep(bets, bet -> group.contains(bet.get("userID").getAsLong()));
                    break;
                case "confNumber":
                    keep(bets, bet -> text(bet, "confNumber").contains(value));
                    break;
                case "phone":
                    keep(bets, bet -> text(bet, "customerPhone").equals(value));
                    break;
                case "betInput":
                    keep(bets, bet -> text(bet, "betInput").contains(value));
                    break;
                case "betStatus":
                    int status = Integer.parseInt(value);
                    keep(bets, bet -> status == 0 || text(bet, "betStatus").equals(STATUS[status]));
                    break;
                case "winningOnly":
                    keep(bets, bet -> !value.equals("yes") || Reports.payout(server, call, bet) > 0);
                    break;
            }
        }
        int pageNumber = call.params.has("pageNumber") ? Math.max(1, call.params.get("pageNumber").getAsInt()) : 1;
        return page(call, bets, pageNumber);
    }

    private JsonObject cancel(Call call) throws Refusal {
        long id = call.params.get("id").getAsLong();
        JsonObject bet = null;
        for (JsonObject candidate : visible(call.account)) {
            if (candidate.get("betID").getAsLong() == id) {
                bet = candidate;
            }
        }
        if (bet == null) {
            throw call.refuse("betNotFound");
        }
        if (!cancellable(bet)) {
            throw call.refuse("betNotCancellable");
        }
        JsonObject owner = server.accounts.get(bet.get("userID").getAsLong());
        owner.addProperty("creditBalance", owner.get("creditBalance").getAsDouble() + bet.get("totalAmount").getAsDouble());
        bet.addProperty("betStatus", "Cancelled");
        bet.addProperty("cancelFlag", 0);
        call.statusMsg = call.message("betCancelled").replace("{confNumber}", text(bet, "confNumber"));
        // The app shows this answer as the first page of the slip list.
        return page(call, visible(call.account), 1);
    }

    private JsonObject downlinesAndCustomers(Call call) {
        JsonArray directDownlineData = new JsonArray();
        for (JsonObject account : server.downlines(call.account)) {
            JsonObject downline = new JsonObject();
            downline.addProperty("name", text(account, "name").isEmpty() ? text(account, "username") : text(account, "name"));
            downline.add("username", account.get("username"));
            directDownlineData.add(downline);
        }
        Set<String> phones = new TreeSet<>();
        visible(call.account).forEach(bet -> phones.add(text(bet, "customerPhone")));
        phones.remove("");
        JsonArray customerPhoneData = new JsonArray();
        for (String phone : phones) {
            JsonObject customer = new JsonObject();
            customer.addProperty("customer_phone", phone);
            customerPhoneData.add(customer);
        }
        JsonObject answer = new JsonObject();
        answer.add("directDownlineData", directDownlineData);
        answer.add("customerPhoneData", customerPhoneData);
        credit(answer, call.account);
        return answer;
    }

    /** One page of the slips, pagingCount to a page, as the list screens read it. */
    private JsonObject page(Call call, List<JsonObject> bets, int pageNumber) {
        int size = server.data.get("pagingCount").getAsInt();
        JsonArray betHistory = new JsonArray();
        for (int k = (pageNumber - 1) * size; k < Math.min(bets.size(), pageNumber * size); k++) {
            JsonObject bet = bets.get(k), row = new JsonObject();
            for (String key : new String[]{"betID", "betTime", "confNumber", "betInput", "betOutput", "betStatus", "customerPhone"}) {
                row.add(key, bet.get(key));
            }
            row.addProperty("betOrder", order(bet));
            row.addProperty("totalAmount", money(bet.get("totalAmount").getAsDouble()));
            row.addProperty("totalPayout", money(Reports.payout(server, call, bet)));
            row.addProperty("cancelFlag", cancellable(bet) ? 1 : 0);
            betHistory.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalPage", Math.max(1, (bets.size() + size - 1) / size));
        answer.addProperty("pageNumber", pageNumber);
        answer.addProperty("totalRecord", bets.size());
        answer.addProperty("numRecord", betHistory.size());
        answer.add("betHistory", betHistory);
        credit(answer, call.account);
        return answer;
    }

    /** The slips of the account and of every account below it, newest first. */
    private List<JsonObject> visible(JsonObject account) {
        Set<Long> group = group(account);
        List<JsonObject> bets = new ArrayList<>();
        for (JsonElement bet : server.data.getAsJsonArray("bets")) {
            if (group.contains(bet.getAsJsonObject().get("userID").getAsLong())) {
                bets.add(bet.getAsJsonObject());
            }
        }
        Collections.reverse(bets);
        return bets;
    }

    /** The userIDs of the account and of every account below it; empty for no account. */
    private Set<Long> group(JsonObject account) {
        Set<Long> group = new LinkedHashSet<>();
        if (account != null) {
            group.add(account.get("userID").getAsLong());
        }
        for (boolean grown = !group.isEmpty(); grown; ) {
            grown = false;
            for (JsonObject candidate : server.accounts.values()) {
                grown |= group.contains(candidate.get("uplineID").getAsLong()) && group.add(candidate.get("userID").getAsLong());
            }
        }
        return group;
    }

    private JsonObject account(String username) {
        for (JsonObject account : server.accounts.values()) {
            if (text(account, "username").equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    /** Successful, not cancelled yet, and every draw still open (a draw is open until its day ends). */
    private static boolean cancellable(JsonObject bet) {
        boolean open = text(bet, "betStatus").equals("Successful") && bet.get("cancelFlag").getAsInt() == 1;
        for (JsonElement section : bet.getAsJsonArray("sections")) {
            for (JsonElement day : section.getAsJsonObject().getAsJsonArray("drawDays")) {
                open &= !LocalDate.parse(day.getAsString()).isBefore(LocalDate.now());
            }
        }
        return open;
    }

    /** The slip's number among those of the account that placed it, from 1. */
    private int order(JsonObject bet) {
        int order = 0;
        for (JsonElement other : server.data.getAsJsonArray("bets")) {
            if (other.getAsJsonObject().get("userID").equals(bet.get("userID"))
                    && other.getAsJsonObject().get("betID").getAsLong() <= bet.get("betID").getAsLong()) {
                order++;
            }
        }
        return order;
    }

    private static long time(JsonObject bet) {
        return bet.get("betTimestamp").getAsLong();
    }

    private static void keep(List<JsonObject> bets, Predicate<JsonObject> rule) {
        bets.removeIf(rule.negate());
    }

}
