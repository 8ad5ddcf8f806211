/*
 * Part of the backend stand-in (see BackendServer): the report commands getAvailableGames, getAppReportOptions,
 * getBetsReport, getMemberWinLossReport, getAgentGroupPayout, getUplineGroupPayout and
 * the text report getDrawSummaryReport. Every report is summed from the placed bets in data "bets" and the draw
 * results in data "results": a bet's line is split into entries (one label's stake on one number, draw and company,
 * as Bets.processResult splits it) and an entry wins what data "prizes" pays per unit for each prize its number hit.
 * An account's group is itself and every account below it (uplineID); the winnings of a bet are borne by the first
 * Agent at or above the account that placed it (by the top account when there is none).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static standin.BackendServer.money;
import static standin.BackendServer.credit;
import standin.BackendServer.Call;
import standin.BackendServer.Refusal;

import static standin.BackendServer.text;

final class Reports {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** The results' prize positions of the main numbers, as data "prizes" names them. */
    private static final List<String> PLACES = List.of("first", "second", "third");
    /** The figures of a win/loss row, in the order the app reads them. */
    private static final String[] FIGURES = {"totalSpend", "totalDiff", "totalBuy", "downlinePayout", "downlineRebate",
            "currentRebate", "downlineTotal", "currentBuy", "uplineBuy", "currentCommission", "currentPayout",
            "uplinePayout", "uplineTotal", "netProfit"};

    /** One label's stake on one number, draw and company, and what it won. */
    private static final class Entry {
        JsonObject bet, account, company;
        LocalDate draw;
        String number, label;
        double amount, payout;
        String winnerType = "";
    }

    private final BackendServer server;

    private Reports(BackendServer server) {
        this.server = server;
    }

    static void install(BackendServer server) {
        Reports reports = new Reports(server);
        server.commands.put("getAvailableGames", reports::games);
        server.commands.put("getAppReportOptions", reports::options);
        server.commands.put("getBetsReport", reports::betsReport);
        server.commands.put("getMemberWinLossReport", reports::winLoss);
        server.commands.put("getAgentGroupPayout", call -> reports.groupPayout(call, false));
        server.commands.put("getUplineGroupPayout", call -> reports.groupPayout(call, true));
        server.commands.put("getDrawSummaryReport", reports::drawSummary);
    }

    /** The account's games, after an entry of id 0 with no display: every game (the app labels it M00433). */
    private JsonObject games(Call call) {
        JsonArray enabled = new JsonArray(), disabled = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", 0);
        all.add("display", JsonNull.INSTANCE);
        enabled.add(all);
        for (JsonElement game : server.data.getAsJsonArray("games")) {
            (call.account.getAsJsonArray("games").contains(game.getAsJsonObject().get("display")) ? enabled : disabled).add(game);
        }
        JsonObject answer = credit(new JsonObject(), call.account);
        answer.add("enabledGame", enabled);
        answer.add("disabledGame", disabled);
        return answer;
    }

    /** The reports every account may run: the bets report, the win/loss report and the draw summary text. */
    private JsonObject options(Call call) {
        JsonArray options = new JsonArray();
        options.add(option("getBetsReport", translation(call, "M00771")));
        options.add(option("getMemberWinLossReport", translation(call, "M00520")));
        options.add(option("getDrawSummaryReport", call.message("reportDrawSummary")));
        JsonObject answer = credit(new JsonObject(), call.account);
        answer.add("reportOption", options);
        return answer;
    }


    /**
     * The entries of the bets drawn in the range, one row each, by username and confirmation number, a page of
     * pagingCount rows. The filters: a downline (of the group) instead of the account, its group or only itself,
     * the number, the customer phone, the company and winning entries only. No rows: statusMsg is M00119's text.
     */
    private JsonObject betsReport(Call call) throws Refusal {
        JsonObject client = client(call);
        Map<String, JsonObject> search = search(call);
        String downline = value(search, "downlineUsername"), number = value(search, "number"), phone = value(search, "customerPhone");
        String company = value(search, "company");
        JsonObject target = downline.isEmpty() ? client : null;
        for (JsonObject member : group(client)) {
            if (text(member, "username").equalsIgnoreCase(downline)) {
                target = member;
            }
        }
        List<Entry> rows = new ArrayList<>();
        if (target != null) {
            LocalDate[] range = range(search.get("drawDate"));
            for (Entry entry : entries(call, "group".equals(value(search, "downlineType")) ? group(target) : List.of(target), range, 0)) {
                if ((number.isEmpty() || entry.number.equals(number)) && (phone.isEmpty() || text(entry.bet, "customerPhone").equals(phone))
                        && (company.isEmpty() || entry.company.get("id").getAsString().equals(company))
                        && (!"yes".equals(value(search, "winningOnly")) || entry.payout > 0)) {
                    rows.add(entry);
                }
            }
        }
        rows.sort(Comparator.comparing((Entry entry) -> text(entry.account, "username")).thenComparing(entry -> entry.bet.get("confNumber").getAsLong()));

        int size = server.data.get("pagingCount").getAsInt();
        int totalPage = Math.max(1, (rows.size() + size - 1) / size);
        int page = Math.min(Math.max(1, call.params.has("pageNumber") ? call.params.get("pageNumber").getAsInt() : 1), totalPage);
        JsonArray betReport = new JsonArray();
        Set<String> phones = new LinkedHashSet<>();
        double pageAmount = 0, pagePayout = 0, sumAmount = 0, sumPayout = 0;
        for (int i = 0; i < rows.size(); i++) {
            Entry entry = rows.get(i);
            sumAmount += entry.amount;
            sumPayout += entry.payout;
            if (!text(entry.bet, "customerPhone").isEmpty()) {
                phones.add(text(entry.bet, "customerPhone"));
            }
            if (i / size == page - 1) {
                pageAmount += entry.amount;
                pagePayout += entry.payout;
                JsonObject row = new JsonObject();
                row.add("name", entry.account.get("username"));
                row.add("confNumber", entry.bet.get("confNumber"));
                row.add("date", entry.bet.get("betTime"));
                row.addProperty("package", packageName(entry.account));
                row.addProperty("number", entry.number + " " + entry.label);
                row.add("customerPhone", entry.bet.get("customerPhone"));
                row.add("company", entry.company.get("name"));
                row.addProperty("drawDate", entry.draw.format(DATE));
                row.addProperty("winnerType", entry.winnerType);
                row.addProperty("amount", money(entry.amount));
                row.addProperty("payout", money(entry.payout));
                betReport.add(row);
            }
        }
        if (rows.isEmpty()) {
            call.statusMsg = translation(call, "M00119");
        }
        JsonObject answer = credit(new JsonObject(), call.account);
        JsonArray phoneData = new JsonArray();
        phones.forEach(phoneData::add);
        answer.add("customerPhoneData", phoneData);
        answer.addProperty("totalPage", totalPage);
        answer.addProperty("pageNumber", page);
        answer.addProperty("totalRecord", rows.size());
        answer.addProperty("numRecord", size);
        JsonObject sortBy = new JsonObject();
        sortBy.addProperty("field", "name");
        sortBy.addProperty("order", "asc");
        answer.add("sortBy", sortBy);
        answer.add("betReport", betReport);
        answer.addProperty("grandTotal", money(pageAmount));
        answer.addProperty("payoutTotal", money(pagePayout));
        answer.addProperty("sumPayout", money(sumPayout));
        answer.addProperty("sumActualAmount", money(sumAmount));
        answer.add("hiddenData", new JsonArray());
        return answer;
    }

    /**
     * The win/loss of a client (the caller or an account of its group) over the draws of the range and the game
     * (0: every game): one row per direct downline over that downline's group, and first the client's own row, the
     * sum of those rows and of the client's own bets, which is also the grand total. A row's figures (turnover T,
     * winnings W, rebate rates r from maxPrizeRebate, the client being "current"):
     * totalSpend T; downlineRebate T*r(row); totalBuy T - downlineRebate; currentRebate T*r(current);
     * currentBuy T - currentRebate; uplineBuy T - T*r(current's upline, 0 at the top); totalDiff and
     * currentCommission totalBuy - currentBuy; downlinePayout W; currentPayout and uplinePayout the part of W borne
     * by the current account and by accounts above it; downlineTotal totalBuy - W (what the row's group owes);
     * uplineTotal currentBuy - uplinePayout (what the current account owes up); netProfit downlineTotal -
     * uplineTotal; downlinePercentage the share of W borne inside the row's group.
     */
    private JsonObject winLoss(Call call) throws Refusal {
        JsonObject client = client(call);
        Map<String, JsonObject> search = search(call);
        LocalDate[] range = range(search.get("reportDate"));
        long gameID = gameID(search);
        List<JsonObject> downlineRows = new ArrayList<>();
        double[] own = figures(client, client, entries(call, List.of(client), range, gameID));
        for (JsonObject downline : server.downlines(client)) {
            double[] figures = figures(downline, client, entries(call, group(downline), range, gameID));
            downlineRows.add(row(downline, figures));
            for (int k = 0; k < own.length; k++) {
                own[k] += figures[k];
            }
        }
        JsonObject ownRow = row(client, own);
        JsonArray rows = new JsonArray();
        rows.add(ownRow);
        downlineRows.forEach(rows::add);
        JsonObject grandTotal = new JsonObject();
        for (String figure : FIGURES) {
            grandTotal.add(figure, ownRow.get(figure));
        }
        JsonObject answer = credit(new JsonObject(), call.account);
        answer.add("reportData", rows);
        answer.add("grandTotal", grandTotal);
        return answer;
    }

    /** A row's FIGURES in order, then the winnings borne inside the row's group. */
    private double[] figures(JsonObject account, JsonObject current, List<Entry> entries) {
        JsonObject upline = server.accounts.get(account(current, "uplineID"));
        double turnover = 0, winnings = 0, currentPayout = 0, uplinePayout = 0;
        List<JsonObject> above = chain(current);
        for (Entry entry : entries) {
            turnover += entry.amount;
            winnings += entry.payout;
            JsonObject bearer = bearer(entry.account);
            currentPayout += bearer == current ? entry.payout : 0;
            uplinePayout += bearer != current && above.contains(bearer) ? entry.payout : 0;
        }
        double totalBuy = turnover * (1 - rate(account)), currentBuy = turnover * (1 - rate(current));
        double downlineTotal = totalBuy - winnings, uplineTotal = currentBuy - uplinePayout;
        return new double[]{turnover, totalBuy - currentBuy, totalBuy, winnings, turnover - totalBuy, turnover - currentBuy,
                downlineTotal, currentBuy, turnover * (1 - (upline == null ? 0 : rate(upline))), totalBuy - currentBuy,
                currentPayout, uplinePayout, uplineTotal, downlineTotal - uplineTotal, winnings - currentPayout - uplinePayout};
    }

    private static JsonObject row(JsonObject account, double[] figures) {
        JsonObject row = new JsonObject();
        row.add("clientID", account.get("userID"));
        row.add("username", account.get("username"));
        for (int k = 0; k < FIGURES.length; k++) {
            row.addProperty(FIGURES[k], money(figures[k]));
        }
        double winnings = figures[3];
        row.addProperty("downlinePercentage", money(winnings > 0 ? figures[FIGURES.length] / winnings * 100 : 0));
        return row;
    }

    /**
     * The winning entries of a client's group in the range and game, by the account that placed them (its linkage
     * from the bearer down) and draw date: those borne by the client when it is an Agent, else by its upline
     * (getAgentGroupPayout, the current payout of its row), or those borne above the client (getUplineGroupPayout).
     */
    private JsonObject groupPayout(Call call, boolean upline) throws Refusal {
        JsonObject client = client(call);
        Map<String, JsonObject> search = search(call);
        long gameID = gameID(search);
        JsonObject current = isAgent(client) ? client : server.accounts.get(account(client, "uplineID"));
        Map<JsonObject, JsonObject> payouts = new LinkedHashMap<>();
        List<Entry> entries = entries(call, group(client), range(search.get("reportDate")), gameID);
        entries.sort(Comparator.comparing((Entry entry) -> entry.draw));
        for (Entry entry : entries) {
            JsonObject bearer = bearer(entry.account);
            if (entry.payout <= 0 || (upline ? bearer == client || !chain(client).contains(bearer) : bearer != current)) {
                continue;
            }
            JsonObject payout = payouts.computeIfAbsent(entry.account, account -> new JsonObject());
            String day = entry.draw.toString();
            if (!payout.has(day)) {
                payout.add(day, new JsonArray());
            }
            JsonObject number = new JsonObject();
            number.addProperty("number", entry.number + " " + entry.label);
            number.addProperty("amount", money(entry.amount));
            number.addProperty("payout", money(entry.payout));
            number.add("companyName", entry.company.get("name"));
            number.addProperty("packageName", packageName(entry.account));
            number.addProperty("winnerType", entry.winnerType);
            payout.getAsJsonArray(day).add(number);
        }
        JsonArray reportData = new JsonArray();
        for (Map.Entry<JsonObject, JsonObject> payout : payouts.entrySet()) {
            JsonArray linkage = new JsonArray();
            List<JsonObject> chain = chain(payout.getKey());
            for (int i = chain.indexOf(bearer(payout.getKey())); i >= 0; i--) {
                linkage.add(chain.get(i).get("username"));
            }
            JsonObject row = new JsonObject();
            row.add("linkage", linkage);
            row.add("payout", payout.getValue());
            reportData.add(row);
        }
        JsonObject answer = credit(new JsonObject(), call.account);
        answer.add("reportData", reportData);
        return answer;
    }

    /** The text report: the turnover and winnings of the client's group per draw date of the range, and in total. */
    private JsonObject drawSummary(Call call) throws Refusal {
        JsonObject client = client(call);
        Map<String, JsonObject> search = search(call);
        LocalDate[] range = range(search.get("reportDate"));
        long gameID = gameID(search);
        Map<LocalDate, double[]> days = new TreeMap<>();
        double[] total = new double[2];
        for (Entry entry : entries(call, group(client), range, gameID)) {
            double[] day = days.computeIfAbsent(entry.draw, draw -> new double[2]);
            day[0] += entry.amount;
            day[1] += entry.payout;
            total[0] += entry.amount;
            total[1] += entry.payout;
        }
        StringBuilder text = new StringBuilder(text(client, "username")).append('\n')
                .append(range[0].equals(LocalDate.MIN) ? "" : range[0].format(DATE)).append(" - ")
                .append(range[1].equals(LocalDate.MAX) ? "" : range[1].format(DATE)).append("\n\n");
        for (Map.Entry<LocalDate, double[]> day : days.entrySet()) {
            text.append(summary(call, "summaryLine", day.getKey().format(DATE), day.getValue())).append('\n');
        }
        text.append(days.isEmpty() ? call.message("summaryNone") + "\n" : "").append(summary(call, "summaryTotal", "", total));
        JsonObject answer = credit(new JsonObject(), call.account);
        answer.addProperty("reportData", text.toString());
        return answer;
    }

    private static String summary(Call call, String key, String date, double[] figures) {
        return call.message(key).replace("{date}", date).replace("{bet}", money(figures[0])).replace("{win}", money(figures[1]));
    }

    /**
     * The entries of the accounts' bets drawn in the range, of one game (0: every game). A line's stake is split as
     * Bets.processResult splits it (an i-box over its numbers, "divide" over the companies); a 7D line is one entry
     * of its cost on its first draw at the 7D company.
     */
    private List<Entry> entries(Call call, List<JsonObject> accounts, LocalDate[] range, long gameID) {
        List<Entry> entries = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("bets")) {
            JsonObject bet = element.getAsJsonObject();
            if (accounts.contains(server.accounts.get(bet.get("userID").getAsLong()))) {
                entries.addAll(entries(call, bet, range, gameID));
            }
        }
        return entries;
    }

    /** What a bet has won over all its draws (Slips shows it as the slip's totalPayout). */
    static double payout(BackendServer server, Call call, JsonObject bet) {
        double payout = 0;
        for (Entry entry : new Reports(server).entries(call, bet, new LocalDate[]{LocalDate.MIN, LocalDate.MAX}, 0)) {
            payout += entry.payout;
        }
        return payout;
    }

    /** The entries of one bet drawn in the range, of one game (0: every game). */
    private List<Entry> entries(Call call, JsonObject bet, LocalDate[] range, long gameID) {
        List<Entry> entries = new ArrayList<>();
        JsonObject account = server.accounts.get(bet.get("userID").getAsLong());
        boolean multiply = "multiply".equals(text(bet, "betType"));
        for (JsonElement sectionElement : bet.getAsJsonArray("sections")) {
            JsonObject section = sectionElement.getAsJsonObject();
            List<JsonObject> companies = new ArrayList<>();
            section.getAsJsonArray("companyIDs").forEach(id -> companies.add(company("companies", id.getAsLong())));
            for (JsonElement lineElement : section.getAsJsonArray("lines")) {
                JsonObject line = lineElement.getAsJsonObject();
                if (gameID != 0 && line.get("gameID").getAsLong() != gameID) {
                    continue;
                }
                boolean sevenD = line.get("game").getAsString().equals("7D");
                List<String> numbers = new ArrayList<>();
                line.getAsJsonArray("numbers").forEach(number -> numbers.add(number.getAsString()));
                for (JsonElement betElement : line.getAsJsonArray("bets")) {
                    JsonObject labelBet = betElement.getAsJsonObject();
                    for (JsonElement day : section.getAsJsonArray("drawDays")) {
                        LocalDate draw = LocalDate.parse(day.getAsString());
                        if (draw.isBefore(range[0]) || draw.isAfter(range[1]) || sevenD && !day.equals(section.getAsJsonArray("drawDays").get(0))) {
                            continue;
                        }
                        for (JsonObject company : sevenD ? List.of(company("sevenDCompanies", 0)) : companies) {
                            for (String number : sevenD ? List.of(text(line, "number").isEmpty() ? "7*" : text(line, "number")) : numbers) {
                                Entry entry = new Entry();
                                entry.bet = bet;
                                entry.account = account;
                                entry.company = company;
                                entry.draw = draw;
                                entry.number = number;
                                entry.label = labelBet.get("label").getAsString();
                                entry.amount = sevenD ? line.get("cost").getAsDouble() : labelBet.get("amount").getAsDouble()
                                        / (line.get("kind").getAsString().equals("ibox") ? numbers.size() : 1) / (multiply ? 1 : companies.size());
                                win(call, entry, line.get("game").getAsString());
                                entries.add(entry);
                            }
                        }
                    }
                }
            }
        }
        return entries;
    }

    /** The entry's payout: per prize of data "prizes" for its game and label, the stake times the rate per hit. */
    private void win(Call call, Entry entry, String game) {
        JsonObject prizes = server.data.getAsJsonObject("prizes");
        JsonObject rates = prizes.has(game) && prizes.getAsJsonObject(game).has(entry.label) ? prizes.getAsJsonObject(game).getAsJsonObject(entry.label) : null;
        JsonObject result = null;
        for (JsonElement draw : server.data.getAsJsonArray("results")) {
            if (draw.getAsJsonObject().get("companyID").equals(entry.company.get("id")) && text(draw.getAsJsonObject(), "drawDate").equals(entry.draw.format(DATE))) {
                result = draw.getAsJsonObject();
            }
        }
        if (rates == null || result == null) {
            return;
        }
        List<String> won = new ArrayList<>();
        for (String prize : rates.keySet()) {
            int place = PLACES.indexOf(prize);
            String[] numbers = place >= 0 ? text(result, game).split(" ") : text(result, prize).split(" ");
            int hits = 0;
            for (int k = 0; k < numbers.length; k++) {
                hits += (place < 0 || k == place) && numbers[k].equals(entry.number) ? 1 : 0;
            }
            if (hits > 0) {
                entry.payout += hits * entry.amount * rates.get(prize).getAsDouble();
                won.add(call.message("prize" + Character.toUpperCase(prize.charAt(0)) + prize.substring(1)));
            }
        }
        entry.winnerType = String.join(", ", won);
    }

    /** The account named by params clientID (a number or its text): the caller or an account of its group. */
    private JsonObject client(Call call) throws Refusal {
        JsonObject client = call.params.has("clientID") ? server.accounts.get(call.params.get("clientID").getAsLong()) : call.account;
        if (client == null || !group(call.account).contains(client)) {
            throw call.refuse("reportNotInGroup");
        }
        return client;
    }

    /** searchData by dataName. */
    private static Map<String, JsonObject> search(Call call) {
        Map<String, JsonObject> search = new LinkedHashMap<>();
        if (call.params.has("searchData")) {
            call.params.getAsJsonArray("searchData").forEach(item -> search.put(text(item.getAsJsonObject(), "dataName"), item.getAsJsonObject()));
        }
        return search;
    }

    /** The game of searchData's gameID, 0 (every game) when it has none. */
    private static long gameID(Map<String, JsonObject> search) {
        return search.containsKey("gameID") ? search.get("gameID").get("dataValue").getAsLong() : 0;
    }

    private static String value(Map<String, JsonObject> search, String name) {
        return search.containsKey(name) ? text(search.get(name), "dataValue") : "";
    }

    /** The local dates of a dateRange's tsFrom and tsTo (seconds); a missing or 0 bound leaves that end open. */
    private static LocalDate[] range(JsonObject dateRange) {
        LocalDate[] range = {LocalDate.MIN, LocalDate.MAX};
        String[] bounds = {"tsFrom", "tsTo"};
        for (int k = 0; k < 2 && dateRange != null; k++) {
            long seconds = dateRange.has(bounds[k]) ? dateRange.get(bounds[k]).getAsLong() : 0;
            if (seconds > 0) {
                range[k] = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
            }
        }
        return range;
    }

    /** The account and every account below it, by userID. */
    private List<JsonObject> group(JsonObject account) {
        List<JsonObject> group = new ArrayList<>(List.of(account));
        for (JsonObject downline : server.downlines(account)) {
            group.addAll(group(downline));
        }
        return group;
    }

    /** The account and its uplines, upwards. */
    private List<JsonObject> chain(JsonObject account) {
        List<JsonObject> chain = new ArrayList<>();
        for (JsonObject up = account; up != null && !chain.contains(up); up = server.accounts.get(account(up, "uplineID"))) {
            chain.add(up);
        }
        return chain;
    }

    /** Who bears the winnings of an account's bets: the first Agent at or above it, else its top account. */
    private JsonObject bearer(JsonObject account) {
        List<JsonObject> chain = chain(account);
        return chain.stream().filter(Reports::isAgent).findFirst().orElse(chain.get(chain.size() - 1));
    }

    private static boolean isAgent(JsonObject account) {
        return "Agent".equals(text(account, "userType"));
    }

    private static long account(JsonObject account, String key) {
        return account.has(key) ? account.get(key).getAsLong() : 0;
    }

    private static double rate(JsonObject account) {
        return account.has("maxPrizeRebate") ? account.get("maxPrizeRebate").getAsDouble() / 100 : 0;
    }

    private static String name(JsonObject account) {
        return text(account, "name").isEmpty() ? text(account, "username") : text(account, "name");
    }

    private String packageName(JsonObject account) {
        return text(account, "packageName").isEmpty() ? text(server.data.getAsJsonObject("prizes"), "name") : text(account, "packageName");
    }

    private JsonObject company(String key, long id) {
        JsonArray companies = server.data.getAsJsonArray(key);
        for (JsonElement company : companies) {
            if (company.getAsJsonObject().get("id").getAsLong() == id) {
                return company.getAsJsonObject();
            }
        }
        return companies.get(0).getAsJsonObject();
    }

    private static JsonObject option(String command, String display) {
        JsonObject option = new JsonObject();
        option.addProperty("command", command);
        option.addProperty("display", display);
        return option;
    }

    /** An app text of the request's language, from the translation tables the app loads. */
    private String translation(Call call, String key) {
        JsonObject tables = server.data.getAsJsonObject("translations");
        JsonObject table = tables.has(call.language) ? tables.getAsJsonObject(call.language) : tables.getAsJsonObject("english");
        return text(table, key);
    }

}
