/*
 * Part of the backend stand-in (see BackendServer): the place-bet commands getMobilePlaceBetDetails and
 * mobilePlaceBets. A slip is the app's list of bet-input lines (line 0 draw dates, line 1 companies, then number
 * lines; later "#..." and "+..." lines start new sections). Every line is checked by its role with the rules
 * D88Fragment.sendD88Data applies to its first three boxes, and costed exactly as
 * PlayItemListAdapter.calculateGrandTotal, so the total charged is the total the Play tab shows. Placed bets are
 * kept in memory in data "bets" for the slip, result and report commands.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import static standin.BackendServer.money;
import standin.BackendServer.Call;
import standin.BackendServer.Refusal;

final class Bets {
    private static final DateTimeFormatter VALUE = DateTimeFormatter.ofPattern("MMdd");
    private static final DateTimeFormatter TEXT = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("dd/MM");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    /** The per-bet arrays of processResult[].response, one entry per date x company x number x amount. */
    private static final String[] ROW = {"statusArray", "gameTypeArray", "labelArray", "numberArray",
            "actualAmountArray", "drawDatesArray", "companyIDArray"};

    private final BackendServer server;

    private Bets(BackendServer server) {
        this.server = server;
    }

    static void install(BackendServer server) {
        Bets bets = new Bets(server);
        server.commands.put("getMobilePlaceBetDetails", bets::details);
        server.commands.put("mobilePlaceBets", bets::place);
    }

    private JsonObject details(Call call) {
        JsonObject account = call.account;
        List<LocalDate> draws = openDraws(server.data);
        JsonObject answer = new JsonObject();
        // The default date box "#"+drawDate, written as D88.setupD88Input writes values back.
        String next = draws.get(0).format(VALUE);
        answer.addProperty("drawDate", next.startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("MM"))) ? next.substring(2) : next);
        JsonArray drawDateData = new JsonArray();
        for (LocalDate draw : draws) {
            JsonObject date = new JsonObject();
            date.addProperty("text", draw.format(TEXT));
            date.addProperty("day", draw.format(DAY));
            date.addProperty("value", draw.format(VALUE));
            drawDateData.add(date);
        }
        answer.add("drawDateData", drawDateData);
        JsonArray enabledGame = new JsonArray();
        for (JsonElement game : server.data.getAsJsonArray("games")) {
            if (account.getAsJsonArray("games").contains(game.getAsJsonObject().get("display"))) {
                enabledGame.add(game);
            }
        }
        answer.add("enabledGame", enabledGame);
        answer.add("companyData", server.data.get("companies"));
        answer.add("maxDrawDatesAllowed", server.data.get("maxDrawDatesAllowed"));
        JsonObject betOrder = betOrder(account);
        for (String key : betOrder.keySet()) {
            answer.add(key, betOrder.get(key));
        }
        answer.add("betType", account.get("betType"));
        answer.add("creditLimit", account.get("creditLimit"));
        answer.add("creditBalance", account.get("creditBalance"));
        return answer;
    }

    private JsonObject place(Call call) throws Refusal {
        JsonObject account = call.account;
        List<String> lines = lines(call.params.has("inputArr") ? call.params.getAsJsonArray("inputArr") : new JsonArray());
        List<LocalDate> open = openDraws(server.data);
        boolean multiply = "multiply".equals(BackendServer.text(account, "betType"));
        long betID = nextBetID();
        String clientID = account.get("userID").getAsString();

        JsonArray sections = new JsonArray(), processResult = new JsonArray(), processArr = new JsonArray();
        StringBuilder receipt = new StringBuilder();
        List<LocalDate> dates = null;
        List<JsonObject> companies = null;
        JsonObject section = null;
        String phone = "";
        double total = 0;
        for (int i = 0; i < lines.size(); i++) {
            String text = lines.get(i);
            if (i > 2 && text.isEmpty()) {
                continue;
            }
            if (i == 0 || (i > 2 && text.startsWith("#"))) {
                dates = dates(call, i, text, open);
                section = null;
            } else if (i == 1 || (i > 2 && text.startsWith("+"))) {
                companies = companies(call, i, text);
                section = null;
            } else if (i > 2 && text.matches("\\d{7,}")) {
                phone = text; // a customer phone line: no bet, as in the app's total
            } else {
                JsonObject line = text.startsWith("7*") ? sevenD(call, i, text, account) : numberLine(call, i, text, account);
                if (section == null) {
                    section = newSection(call, dates, companies, receipt);
                    sections.add(section);
                }
                double cost = 0;
                for (double term : terms(line, dates.size(), companies.size(), multiply)) {
                    cost += term;
                    total += term; // term by term, in the app's order
                }
                line.addProperty("cost", cost);
                section.getAsJsonArray("lines").add(line);
                receipt.append(receiptLine(line)).append('\n');
                processResult.add(processResult(line, section, multiply, betID));
                processArr.add(process(line, section, clientID, betID));
            }
        }

        double balance = account.get("creditBalance").getAsDouble();
        if (total > balance) {
            throw refusal(call, "insufficientCredit", "{total}", money(total), "{balance}", money(balance));
        }
        balance -= total;
        account.addProperty("creditBalance", balance);

        ZonedDateTime now = ZonedDateTime.now();
        long confNumber = ThreadLocalRandom.current().nextLong(100000000L, 1000000000L);
        String header = call.message("receiptBetID") + ": " + betID + "\n"
                + call.message("receiptConfNumber") + ": " + confNumber + "\n"
                + call.message("receiptBetTime") + ": " + now.format(TIME) + "\n"
                + (phone.isEmpty() ? "" : call.message("receiptPhone") + ": " + phone + "\n");
        String betOutput = header + receipt
                + call.message("receiptTotal") + ": " + money(total) + "\n"
                + call.message("receiptBalance") + ": " + money(balance);

        JsonObject bet = new JsonObject();
        bet.addProperty("betID", betID);
        bet.addProperty("confNumber", confNumber);
        bet.add("userID", account.get("userID"));
        bet.addProperty("betTimestamp", now.toEpochSecond());
        bet.addProperty("betTime", now.format(TIME));
        bet.addProperty("betInput", String.join("\n", nonEmpty(lines)));
        bet.addProperty("customerPhone", phone);
        bet.add("betType", account.get("betType"));
        bet.add("sections", sections);
        bet.addProperty("totalAmount", total);
        bet.addProperty("betStatus", "Successful");
        bet.addProperty("cancelFlag", 1);
        bet.addProperty("betOutput", betOutput);
        server.data.getAsJsonArray("bets").add(bet);

        call.statusMsg = betOutput;
        JsonObject answer = new JsonObject();
        answer.add("processResult", processResult);
        answer.add("processArr", processArr);
        answer.addProperty("latestCreditBalance", balance);
        answer.add("creditLimit", account.get("creditLimit"));
        answer.addProperty("creditBalance", balance);
        answer.addProperty("betID", betID);
        answer.addProperty("confNumber", confNumber);
        return answer;
    }

    /** What calculateGrandTotal adds for the line, amount by amount. */
    private static List<Double> terms(JsonObject line, int dates, int companies, boolean multiply) {
        int permutations = line.get("permutations").getAsInt();
        List<Double> terms = new ArrayList<>();
        for (JsonElement bet : line.getAsJsonArray("bets")) {
            double amount = bet.getAsJsonObject().get("amount").getAsDouble();
            if (line.get("game").getAsString().equals("7D")) {
                terms.add(Math.ceil(amount / 3) * 3); // dates, companies and permutations ignored
            } else {
                terms.add(multiply ? dates * companies * permutations * amount : dates * permutations * amount);
            }
        }
        return terms;
    }

    /**
     * processResult[] of a line: its bets one by one (date x company x number x amount; an i-box spreads the amount
     * over its numbers, "divide" over the companies; a 7D line is one bet on the first draw) and its input.
     */
    private static JsonObject processResult(JsonObject line, JsonObject section, boolean multiply, long betID) {
        JsonArray drawValues = section.getAsJsonArray("drawDates"), companyIDs = section.getAsJsonArray("companyIDs");
        String game = line.get("game").getAsString(), kind = line.get("kind").getAsString();
        List<String> numbers = strings(line.getAsJsonArray("numbers"));
        JsonObject response = new JsonObject();
        for (String key : ROW) {
            response.add(key, new JsonArray());
        }
        for (JsonElement element : line.getAsJsonArray("bets")) {
            String label = element.getAsJsonObject().get("label").getAsString();
            if (game.equals("7D")) {
                row(response, game, label, line.get("number").getAsString(), line.get("cost").getAsDouble(), drawValues.get(0), 0);
                continue;
            }
            double each = element.getAsJsonObject().get("amount").getAsDouble()
                    / (kind.equals("ibox") ? numbers.size() : 1) / (multiply ? 1 : companyIDs.size());
            for (JsonElement date : drawValues) {
                for (JsonElement company : companyIDs) {
                    for (String number : numbers) {
                        row(response, game, label, number, each, date, company.getAsInt());
                    }
                }
            }
        }
        JsonObject permuArray = new JsonObject();
        permuArray.add("type", array(kind));
        permuArray.add("numberCount", array(numbers.size()));
        response.add("permuArray", permuArray);
        JsonObject input = new JsonObject();
        input.add("drawDatesArray", drawValues);
        input.add("companyIDArray", companyIDs);
        input.add("inputField", line.get("input"));
        input.addProperty("betID", betID);
        JsonObject result = new JsonObject();
        result.add("response", response);
        result.add("input", input);
        return result;
    }

    private static JsonObject process(JsonObject line, JsonObject section, String clientID, long betID) {
        JsonObject process = new JsonObject();
        process.add("gameID", line.get("gameID"));
        process.addProperty("clientID", clientID);
        process.add("drawDatesArray", section.get("drawDates"));
        process.add("companyIDArray", section.get("companyIDs"));
        process.add("input", line.get("input"));
        process.addProperty("betID", betID);
        return process;
    }

    /** The open draws, soonest first: the draw days from today on (a draw is open until its day ends). */
    static List<LocalDate> openDraws(JsonObject data) {
        Set<DayOfWeek> days = new LinkedHashSet<>();
        for (JsonElement day : data.getAsJsonArray("drawDays")) {
            days.add(DayOfWeek.valueOf(day.getAsString()));
        }
        List<LocalDate> draws = new ArrayList<>();
        for (LocalDate day = LocalDate.now(); draws.size() < data.get("maxDrawDatesAllowed").getAsInt(); day = day.plusDays(1)) {
            if (days.contains(day.getDayOfWeek())) {
                draws.add(day);
            }
        }
        return draws;
    }

    /** The account's own bet order, or the default one: {betOrder12D, betOrder3D, betOrder4D}. */
    private JsonObject betOrder(JsonObject account) {
        return account.has("betOrder") ? account.getAsJsonObject("betOrder") : server.data.getAsJsonObject("betOrder");
    }

    /** The amount labels of a number with this many digits, as D88 keeps them (5D and 6D: one "$"). */
    private List<String> labels(JsonObject account, int digits) {
        if (digits == 5 || digits == 6) {
            return List.of("$");
        }
        JsonElement order = betOrder(account).get(digits <= 2 ? "betOrder12D" : "betOrder" + digits + "D");
        return order != null ? Arrays.asList(order.getAsString().split(" ")) : List.of();
    }

    private long nextBetID() {
        long betID = server.data.get("firstBetID").getAsLong();
        for (JsonElement bet : server.data.getAsJsonArray("bets")) {
            betID = Math.max(betID, bet.getAsJsonObject().get("betID").getAsLong() + 1);
        }
        return betID;
    }

    /** The lines by their box index (number_<i>); missing boxes are empty. */
    private static List<String> lines(JsonArray inputArr) {
        TreeMap<Integer, String> byIndex = new TreeMap<>();
        for (int k = 0; k < inputArr.size(); k++) {
            JsonObject item = inputArr.get(k).getAsJsonObject();
            String name = BackendServer.text(item, "name");
            byIndex.put(name.matches("number_\\d{1,4}") ? Integer.parseInt(name.substring(7)) : k,
                    BackendServer.text(item, "value").replace("\r", "").replace("\n", ""));
        }
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= Math.max(2, byIndex.isEmpty() ? 0 : byIndex.lastKey()); i++) {
            lines.add(byIndex.getOrDefault(i, ""));
        }
        return lines;
    }

    /** A date line, checked as D88 checks box 0 (E00231), then resolved to open draws as the app matches them. */
    private List<LocalDate> dates(Call call, int i, String text, List<LocalDate> open) throws Refusal {
        int max = server.data.get("maxDrawDatesAllowed").getAsInt();
        String[] parts = text.split("#");
        boolean ok = text.length() >= 3 && text.charAt(0) == '#' && parts.length > 0
                && !(text.indexOf('#') != text.lastIndexOf('#') && text.contains("+"));
        for (int k = 1; ok && k < parts.length; k++) {
            String[] dateCount = parts[k].split("\\+");
            ok = dateCount.length <= 2 && dateCount[0].matches("(\\d\\d){1,3}") && (dateCount.length == 1
                    || dateCount[1].matches("\\d{1,9}") && Integer.parseInt(dateCount[1]) > 0 && Integer.parseInt(dateCount[1]) <= max - 1);
        }
        if (!ok) {
            throw refusal(call, "badDateLine", i, text);
        }
        // Each token is the first open draw whose value equals or ends with it; "+n" adds the next n draws.
        Set<LocalDate> dates = new LinkedHashSet<>();
        for (int k = 1; k < parts.length; k++) {
            String[] dateCount = parts[k].split("\\+");
            int first = 0, count = dateCount.length > 1 ? Integer.parseInt(dateCount[1]) : 0;
            while (first < open.size() && !open.get(first).format(VALUE).endsWith(dateCount[0])) {
                first++;
            }
            if (first + count >= open.size()) {
                List<String> texts = new ArrayList<>();
                open.forEach(draw -> texts.add(draw.format(SHORT)));
                throw refusal(call, "drawNotOpen", "{line}", String.valueOf(i + 1), "{text}", text, "{open}", String.join(" ", texts));
            }
            dates.addAll(open.subList(first, first + count + 1));
        }
        return new ArrayList<>(dates);
    }

    /** A company line, checked as D88 checks box 1 (E00232); every id must exist and counts once. */
    private List<JsonObject> companies(Call call, int i, String text) throws Refusal {
        if (text.length() < 2 || text.charAt(0) != '+' || !text.substring(1).matches("\\d+")) {
            throw refusal(call, "badCompanyLine", i, text);
        }
        List<JsonObject> companies = new ArrayList<>();
        for (char id : text.substring(1).toCharArray()) {
            JsonObject company = company(id - '0');
            if (company == null) {
                throw refusal(call, "unknownCompany", i, text);
            }
            if (!companies.contains(company)) {
                companies.add(company);
            }
        }
        return companies;
    }

    private JsonObject company(int id) {
        for (JsonElement company : server.data.getAsJsonArray("companies")) {
            if (company.getAsJsonObject().get("id").getAsInt() == id) {
                return company.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A number line "number#amount#amount...", checked as D88 checks box 2 (E00233), with the number limited to
     * 1-6 digits: at most two "*" (two only as a leading "**"), any "*" only on 3 or 4 digits and not in the middle
     * of a 4D number, no more amounts than labels, at least one amount above 0. Amounts that do not parse are
     * skipped, as D88 and the app's total skip them. The permutation count is calculateGrandTotal's.
     */
    private JsonObject numberLine(Call call, int i, String text, JsonObject account) throws Refusal {
        String[] parts = text.split("#");
        String number = parts[0], digits = number.replace("*", "");
        int stars = number.length() - digits.length(), before = number.indexOf('*'), after = number.length() - 1 - before;
        boolean ok = parts.length > 1 && digits.matches("\\d{1,6}") && (stars == 0 || digits.length() >= 3 && digits.length() <= 4
                && (stars == 1 && !(before > 1 && after > 1) || stars == 2 && number.startsWith("**")));
        if (!ok) {
            throw refusal(call, "badNumberLine", i, text);
        }
        List<String> labels = labels(account, digits.length());
        if (parts.length > labels.size() + 1) {
            throw refusal(call, "tooManyAmounts", i, text);
        }
        JsonArray bets = new JsonArray();
        for (int k = 1; k < parts.length; k++) {
            Double amount = amount(parts[k]);
            if (amount != null && amount < 0) {
                throw refusal(call, "badNumberLine", i, text);
            }
            if (amount != null && amount > 0) {
                bets.add(bet(labels.get(k - 1), amount));
            }
        }
        if (bets.size() == 0) {
            throw refusal(call, "zeroBet", i, text);
        }

        // The number's tokens as the Play tab builds them: a leading "**" is one token, every other character one.
        List<String> tokens = new ArrayList<>();
        if (number.startsWith("**")) {
            tokens.add("**");
        }
        for (char c : number.substring(tokens.size() * 2).toCharArray()) {
            tokens.add(String.valueOf(c));
        }
        int size = tokens.size(), star = tokens.lastIndexOf("*"), permutations;
        String kind;
        List<String> numbers = new ArrayList<>();
        if (star < 0) {
            // Straight, or an i-box "**": one permutation, the amount spread over every ordering.
            kind = number.startsWith("**") ? "ibox" : "straight";
            numbers.addAll(kind.equals("ibox") ? orderings(digits, "", "") : List.of(digits));
            permutations = 1;
        } else if (star == size - 1) {
            // A trailing "*": the number and its reverse, 2 unless it reads the same backwards.
            kind = "reverse";
            String reverse = new StringBuilder(digits).reverse().toString();
            numbers.add(digits);
            if (!reverse.equals(digits)) {
                numbers.add(reverse);
            }
            permutations = numbers.size();
        } else {
            // Before the last digit: the digits before it are permuted; at index 1: the digits after it;
            // else (leading): all of them. The digits outside that range stay in place.
            int start = star == size - 2 ? 0 : star == 1 ? 2 : 1, end = star == size - 2 ? size - 2 : size;
            kind = star == size - 2 ? "boxFixLast" : star == 1 ? "boxFixFirst" : "box";
            numbers.addAll(orderings(digitsOf(tokens.subList(start, end)), digitsOf(tokens.subList(0, start)), digitsOf(tokens.subList(end, size))));
            permutations = numbers.size();
        }
        return line(i, text, number, digits.length() + "D", kind, permutations, numbers, bets, game(call, i, text, account, digits.length() + "D"));
    }

    /** A 7D line "7*[#amount[#prefix]]", checked as D88 checks a box-2 "7*" line; only "7*" and "7*#..." are 7D. */
    private JsonObject sevenD(Call call, int i, String text, JsonObject account) throws Refusal {
        String[] parts = text.split("#");
        Double amount = parts.length > 1 ? amount(parts[1]) : null;
        boolean ok = (text.equals("7*") || text.startsWith("7*#")) && parts.length <= 3
                && (parts.length < 2 || amount != null && amount >= 3)
                && (parts.length < 3 || parts[2].matches("\\d{1,6}") && Integer.parseInt(parts[2]) > 0 && Integer.parseInt(parts[2]) < 800000);
        if (!ok) {
            throw refusal(call, "badNumberLine", i, text);
        }
        String prefix = parts.length > 2 ? parts[2] : "";
        JsonArray bets = new JsonArray();
        // calculateGrandTotal charges a line with no amount a flat 3, i.e. one 3-unit ticket.
        bets.add(bet("7D", amount != null ? amount : 3));
        return line(i, text, prefix, "7D", "7D", 1, prefix.isEmpty() ? List.of() : List.of(prefix), bets, game(call, i, text, account, "7D"));
    }

    /** The game of that display, refused when the account does not have it. */
    private JsonObject game(Call call, int i, String text, JsonObject account, String display) throws Refusal {
        for (JsonElement game : server.data.getAsJsonArray("games")) {
            if (game.getAsJsonObject().get("display").getAsString().equals(display)
                    && account.getAsJsonArray("games").contains(game.getAsJsonObject().get("display"))) {
                return game.getAsJsonObject();
            }
        }
        throw refusal(call, "gameNotEnabled", "{line}", String.valueOf(i + 1), "{text}", text, "{game}", display);
    }

    private static JsonObject line(int i, String text, String number, String game, String kind, int permutations,
                                   List<String> numbers, JsonArray bets, JsonObject gameData) {
        JsonObject line = new JsonObject();
        line.addProperty("index", i);
        line.addProperty("input", text);
        line.addProperty("number", number);
        line.addProperty("game", game);
        line.add("gameID", gameData.get("id"));
        line.addProperty("kind", kind);
        line.addProperty("permutations", permutations);
        JsonArray numberArray = new JsonArray();
        numbers.forEach(numberArray::add);
        line.add("numbers", numberArray);
        line.add("bets", bets);
        return line;
    }

    private static JsonObject bet(String label, double amount) {
        JsonObject bet = new JsonObject();
        bet.addProperty("label", label);
        bet.addProperty("amount", amount);
        return bet;
    }

    /** A new section of the slip: its draws and companies, also written to the receipt. */
    private static JsonObject newSection(Call call, List<LocalDate> dates, List<JsonObject> companies, StringBuilder receipt) {
        JsonObject section = new JsonObject();
        JsonArray values = new JsonArray(), days = new JsonArray(), ids = new JsonArray();
        List<String> texts = new ArrayList<>(), codes = new ArrayList<>();
        for (LocalDate date : dates) {
            values.add(date.format(VALUE));
            days.add(date.toString());
            texts.add(date.format(SHORT));
        }
        for (JsonObject company : companies) {
            ids.add(company.get("id"));
            codes.add(company.get("code").getAsString());
        }
        section.add("drawDates", values);
        section.add("drawDays", days);
        section.add("companyIDs", ids);
        section.add("lines", new JsonArray());
        receipt.append(call.message("receiptDraws")).append(": ").append(String.join(" ", texts)).append('\n')
                .append(call.message("receiptCompanies")).append(": ").append(String.join(" ", codes)).append('\n');
        return section;
    }

    /** "1234 B=1 S=2 = 6.00", "*1234 B=1 x24 = 24.00", "7* 7D=5 (123) = 6.00". */
    private static String receiptLine(JsonObject line) {
        boolean sevenD = line.get("game").getAsString().equals("7D");
        StringBuilder text = new StringBuilder(sevenD ? "7*" : line.get("input").getAsString().split("#")[0]);
        for (JsonElement bet : line.getAsJsonArray("bets")) {
            text.append(' ').append(bet.getAsJsonObject().get("label").getAsString()).append('=')
                    .append(BigDecimal.valueOf(bet.getAsJsonObject().get("amount").getAsDouble()).stripTrailingZeros().toPlainString());
        }
        if (sevenD && !line.get("number").getAsString().isEmpty()) {
            text.append(" (").append(line.get("number").getAsString()).append(')');
        }
        if (line.get("permutations").getAsInt() > 1) {
            text.append(" x").append(line.get("permutations").getAsInt());
        }
        return text.append(" = ").append(money(line.get("cost").getAsDouble())).toString();
    }

    /** One bet of processResult[].response: game, label, number, amount, draw value, company id. */
    private static void row(JsonObject response, Object... values) {
        response.getAsJsonArray(ROW[0]).add("Successful");
        for (int k = 1; k < ROW.length; k++) {
            Object value = values[k - 1];
            JsonArray array = response.getAsJsonArray(ROW[k]);
            if (value instanceof Number) {
                array.add((Number) value);
            } else if (value instanceof JsonElement) {
                array.add((JsonElement) value);
            } else {
                array.add(String.valueOf(value));
            }
        }
    }

    /** An amount as the app reads it: "*" is the decimal point, "0." when leading; null when it does not parse. */
    private static Double amount(String text) {
        try {
            double value = Double.parseDouble(text.startsWith("*") ? text.replace("*", "0.") : text.replace("*", "."));
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The distinct orderings of the digits, as Permutation.permute counts them, between a prefix and a suffix. */
    private static Set<String> orderings(String digits, String prefix, String suffix) {
        Set<String> orderings = new LinkedHashSet<>();
        if (digits.length() <= 1) {
            orderings.add(prefix + digits + suffix);
        }
        for (int k = 0; k < digits.length() && digits.length() > 1; k++) {
            orderings.addAll(orderings(digits.substring(0, k) + digits.substring(k + 1), prefix + digits.charAt(k), suffix));
        }
        return orderings;
    }

    private static String digitsOf(List<String> tokens) {
        StringBuilder digits = new StringBuilder();
        tokens.stream().filter(token -> !token.contains("*")).forEach(digits::append);
        return digits.toString();
    }

    private static List<String> strings(JsonArray array) {
        List<String> strings = new ArrayList<>();
        array.forEach(element -> strings.add(element.getAsString()));
        return strings;
    }

    private static List<String> nonEmpty(List<String> lines) {
        List<String> kept = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            if (i <= 2 || !lines.get(i).isEmpty()) {
                kept.add(lines.get(i));
            }
        }
        return kept;
    }

    private static JsonArray array(Object value) {
        JsonArray array = new JsonArray();
        if (value instanceof Number) {
            array.add((Number) value);
        } else {
            array.add(String.valueOf(value));
        }
        return array;
    }
    private static Refusal refusal(Call call, String key, int i, String text) {
        return refusal(call, key, "{line}", String.valueOf(i + 1), "{text}", text);
    }

    /** A refusal with the message of that key, its {placeholders} filled in pairs. */
    private static Refusal refusal(Call call, String key, String... placeholders) {
        String message = call.message(key);
        for (int k = 0; k + 1 < placeholders.length; k += 2) {
            message = message.replace(placeholders[k], placeholders[k + 1]);
        }
        return new Refusal("1", message);
    }
}
