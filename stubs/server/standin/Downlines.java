/*
 * Part of the backend stand-in (see BackendServer): the account and downline commands getMemberAccountDetails,
 * memberGetDownlines, memberAddDownline, memberEditDownlineData, memberEditDownline, memberResetPassword and
 * memberTransferCredit. A downline is an account whose uplineID is the caller's userID. New downlines join data
 * "accounts" and the server's accounts by userID, so memberLogin finds them. Transfers are kept in data "transfers".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import static standin.BackendServer.groupedMoney;
import static standin.BackendServer.credit;
import standin.BackendServer.Call;
import standin.BackendServer.Refusal;

import static standin.BackendServer.text;

final class Downlines {
    /** The account types by the translation key of their label on the add-downline spinner. */
    private static final Map<String, String> ROLES = Map.of("M00421", "Agent", "M00422", "Member", "M00423", "Sub Account");
    private static final Map<String, String> ROLE_IDS = Map.of("Agent", "2", "Member", "3", "Sub Account", "4");
    /** A sub account's option flags, by game name (reportOption also has "Total"). */
    private static final String[] OPTIONS = {"reportOption", "buyingOption", "summaryOption"};
    private static final String[] NOTIFICATIONS = {"freeResultNotification", "winningSummaryNotification",
            "winningNotification", "enableTong", "showTong"};

    private final BackendServer server;

    private Downlines(BackendServer server) {
        this.server = server;
    }

    static void install(BackendServer server) {
        Downlines downlines = new Downlines(server);
        server.commands.put("getMemberAccountDetails", downlines::accountDetails);
        server.commands.put("memberGetDownlines", downlines::list);
        server.commands.put("memberAddDownline", downlines::add);
        server.commands.put("memberEditDownlineData", downlines::editData);
        server.commands.put("memberEditDownline", downlines::edit);
        server.commands.put("memberResetPassword", downlines::resetPassword);
        server.commands.put("memberTransferCredit", downlines::transfer);
    }

    private JsonObject accountDetails(Call call) throws Refusal {
        JsonObject account = call.params.get("id").getAsLong() == id(call.account) ? call.account : downline(call, "id");
        JsonObject info = new JsonObject();
        for (String key : new String[]{"username", "name", "betType", "packageName"}) {
            info.add(key, account.get(key));
        }
        info.add("type", account.get("userType"));
        info.addProperty("apiKey", "");
        info.add("balance", account.get("creditBalance"));
        if (!"prepaid".equals(text(account, "creditSetting"))) {
            info.add("limit", account.get("creditLimit"));
            info.addProperty("debtBalance", number(account, "creditLimit") - number(account, "creditBalance"));
        }
        for (String key : NOTIFICATIONS) {
            info.add(key, account.has(key) ? account.get(key) : new JsonPrimitive(0));
        }
        JsonObject games = new JsonObject();
        games.add("name", account.get("games"));
        JsonObject packageData = new JsonObject();
        packageData.add(text(account, "packageName"), games);
        info.add("packageData", packageData);
        JsonObject answer = credit(new JsonObject(), call.account);
        answer.add("clientInfo", info);
        return answer;
    }

    private JsonObject list(Call call) throws Refusal {
        if (call.params.get("clientID").getAsLong() != id(call.account)) {
            throw call.refuse("downlineNotFound");
        }
        List<JsonObject> downlines = server.downlines(call.account);
        int size = server.data.get("pagingCount").getAsInt();
        int page = Math.max(1, call.params.get("pageNumber").getAsInt());
        JsonArray rows = new JsonArray();
        for (JsonObject account : downlines.subList(Math.min((page - 1) * size, downlines.size()), Math.min(page * size, downlines.size()))) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"name", "username", "createdAt"}) {
                row.add(key, account.get(key));
            }
            row.add("id", account.get("userID"));
            row.add("hierarchy", account.get("userType"));
            row.addProperty("creditLimit", groupedMoney(number(account, "creditLimit")));
            row.addProperty("creditBalance", groupedMoney(number(account, "creditBalance")));
            JsonArray packageName = new JsonArray();
            packageName.add(account.get("packageName"));
            row.add("packageName", packageName);
            rows.add(row);
        }
        JsonObject answer = credit(new JsonObject(), call.account);
        answer.addProperty("pageNumber", page);
        answer.addProperty("numRecord", downlines.size());
        answer.add("downlines", rows);
        return answer;
    }

    private JsonObject add(Call call) throws Refusal {
        JsonObject upline = call.account;
        String name = text(call.params, "name"), username = text(call.params, "username");
        if (name.isEmpty() || username.isEmpty()) {
            throw call.refuse("downlineMissingFields");
        }
        for (JsonObject account : server.accounts.values()) {
            if (text(account, "username").equalsIgnoreCase(username)) {
                throw refusal(call, "usernameTaken", "{username}", username);
            }
        }
        // The app sends the spinner's label in the caller's language.
        JsonObject labels = server.data.getAsJsonObject("translations").getAsJsonObject(call.language);
        String role = null;
        for (String key : ROLES.keySet()) {
            if (labels != null && text(labels, key).equals(text(call.params, "role"))) {
                role = ROLES.get(key);
            }
        }
        if (role == null) {
            throw refusal(call, "downlineBadRole", "{role}", text(call.params, "role"));
        }
        // A phone-number downline has no password field on the app: the backend makes one and says it.
        String password = text(call.params, "password");
        boolean madeUp = password.isEmpty();
        if (madeUp) {
            password = newPassword();
        }
        double limit = amount(call, text(call.params, "creditLimit")).doubleValue();

        long id = server.accounts.keySet().stream().mapToLong(Long::longValue).max().orElse(1000) + 1;
        JsonObject account = new JsonObject();
        account.addProperty("userID", id);
        account.addProperty("username", username);
        account.addProperty("password", password);
        account.addProperty("userEmail", text(call.params, "email"));
        account.addProperty("userRoleID", ROLE_IDS.get(role));
        account.addProperty("userType", role);
        account.add("uplineID", upline.get("userID"));
        account.add("creditSetting", upline.get("creditSetting"));
        account.addProperty("creditLimit", limit);
        account.addProperty("creditBalance", limit);
        account.addProperty("maxPrizeRebate", amount(call, text(call.params, "commission")).doubleValue());
        account.addProperty("maxDownlineRebate", 0.0);
        account.addProperty("setPassword", false);
        account.add("betType", upline.get("betType"));
        account.add("games", upline.get("games").deepCopy());
        account.addProperty("name", name);
        account.addProperty("createdAt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        account.add("packageName", upline.get("packageName"));
        server.data.getAsJsonArray("accounts").add(account);
        server.accounts.put(id, account);
        call.statusMsg = message(call, madeUp ? "downlineAddedPassword" : "downlineAdded", "{username}", username, "{password}", password);
        return credit(new JsonObject(), upline);
    }

    private JsonObject editData(Call call) throws Refusal {
        JsonObject account = downline(call, "id");
        JsonArray gameName = new JsonArray(), disabled = new JsonArray(), disabledGame = new JsonArray();
        for (String game : gameNames()) {
            boolean off = !enabled(account, game);
            gameName.add(game);
            disabled.add(off ? 1 : 0);
            if (off) {
                disabledGame.add(game);
            }
        }
        JsonObject gameData = new JsonObject();
        gameData.add("gameName", gameName);
        gameData.add("disabled", disabled);

        JsonObject downline = new JsonObject();
        for (String key : new String[]{"username", "name", "createdAt", "betType"}) {
            downline.add(key, account.get(key));
        }
        downline.addProperty("country", 0);
        downline.add("userRole", account.get("userType"));
        downline.addProperty("activated", 1);
        for (String key : new String[]{"disabled", "freezed", "suspended"}) {
            downline.add(key, account.has(key) ? account.get(key) : new JsonPrimitive(0));
        }
        downline.addProperty("selectedLanguage", "english");
        downline.addProperty("creditBalance", groupedMoney(number(account, "creditBalance")));
        downline.addProperty("creditLimit", groupedMoney(number(account, "creditLimit")));
        downline.add("optionList", optionList(account));

        JsonObject answer = credit(new JsonObject(), call.account);
        answer.add("gameData", gameData);
        answer.add("disabledGame", disabledGame);
        answer.add("downlineData", downline);
        return answer;
    }

    private JsonObject edit(Call call) throws Refusal {
        JsonObject account = downline(call, "id");
        String name = text(call.params, "name");
        if (name.isEmpty()) {
            throw call.refuse("downlineMissingFields");
        }
        account.addProperty("name", name);
        if (!text(call.params, "password").isEmpty()) {
            account.addProperty("password", text(call.params, "password"));
        }
        // A new credit limit moves the balance by the same difference: the credit used stays.
        if (!text(call.params, "creditLimit").isEmpty()) {
            BigDecimal limit = amount(call, text(call.params, "creditLimit"));
            BigDecimal balance = BigDecimal.valueOf(number(account, "creditBalance")).add(limit).subtract(BigDecimal.valueOf(number(account, "creditLimit")));
            account.addProperty("creditLimit", limit.doubleValue());
            account.addProperty("creditBalance", balance.doubleValue());
        }
        for (String key : new String[]{"disabled", "suspended", "freezed"}) {
            if (call.params.has(key)) {
                account.addProperty(key, call.params.get(key).getAsInt());
            }
        }
        if ("Sub Account".equals(text(account, "userType"))) {
            JsonObject options = optionList(account);
            for (String option : OPTIONS) {
                JsonObject flags = options.getAsJsonObject(option);
                for (String game : flags.keySet()) {
                    if (call.params.has(option + game)) {
                        flags.addProperty(game, String.valueOf(call.params.get(option + game).getAsInt()));
                    }
                }
            }
            account.add("optionList", options);
        } else {
            // The allowed games are the games the downline may play.
            JsonArray games = new JsonArray();
            for (String game : gameNames()) {
                if (call.params.has(game + "Allowed") ? call.params.get(game + "Allowed").getAsInt() == 1 : enabled(account, game)) {
                    games.add(game);
                }
            }
            account.add("games", games);
        }
        call.statusMsg = message(call, "downlineUpdated", "{username}", text(account, "username"));
        return credit(new JsonObject(), call.account);
    }

    private JsonObject resetPassword(Call call) throws Refusal {
        JsonObject account = downline(call, "downlineId");
        if (!text(account, "username").equalsIgnoreCase(text(call.params, "username"))) {
            throw call.refuse("downlineNotFound");
        }
        String password = newPassword();
        account.addProperty("password", password);
        call.statusMsg = message(call, "passwordReset", "{username}", text(account, "username"), "{password}", password);
        return credit(new JsonObject(), call.account);
    }

    private JsonObject transfer(Call call) throws Refusal {
        JsonObject account = downline(call, "receiverID");
        String text = text(call.params, "creditAmount");
        BigDecimal amount = amount(call, text);
        if (amount.signum() == 0) {
            throw refusal(call, "badAmount", "{amount}", text);
        }
        BigDecimal balance = BigDecimal.valueOf(number(call.account, "creditBalance"));
        if (amount.compareTo(balance) > 0) {
            throw refusal(call, "transferTooMuch", "{amount}", groupedMoney(amount.doubleValue()), "{balance}", groupedMoney(balance.doubleValue()));
        }
        call.account.addProperty("creditBalance", balance.subtract(amount).doubleValue());
        account.addProperty("creditBalance", BigDecimal.valueOf(number(account, "creditBalance")).add(amount).doubleValue());
        JsonObject transfer = new JsonObject();
        transfer.add("senderID", call.account.get("userID"));
        transfer.add("receiverID", account.get("userID"));
        transfer.addProperty("amount", amount.doubleValue());
        transfer.addProperty("timestamp", Instant.now().getEpochSecond());
        server.data.getAsJsonArray("transfers").add(transfer);
        call.statusMsg = message(call, "creditTransferred", "{amount}", groupedMoney(amount.doubleValue()), "{username}", text(account, "username"));
        return credit(new JsonObject(), call.account);
    }

    /** The caller's downline named by that param, or a refusal. */
    private JsonObject downline(Call call, String key) throws Refusal {
        JsonObject account = call.params.has(key) ? server.accounts.get(call.params.get(key).getAsLong()) : null;
        if (account == null || account.get("uplineID").getAsLong() != id(call.account)) {
            throw call.refuse("downlineNotFound");
        }
        return account;
    }

    private List<String> gameNames() {
        List<String> names = new ArrayList<>();
        server.data.getAsJsonArray("games").forEach(game -> names.add(text(game.getAsJsonObject(), "display")));
        return names;
    }

    private static boolean enabled(JsonObject account, String game) {
        return account.getAsJsonArray("games").contains(new JsonPrimitive(game));
    }

    /** The stored option flags ("1"/"0"), first those of the account's enabled games. */
    private JsonObject optionList(JsonObject account) {
        if (account.has("optionList")) {
            return account.getAsJsonObject("optionList");
        }
        JsonObject list = new JsonObject();
        for (String option : "Sub Account".equals(text(account, "userType")) ? OPTIONS : new String[]{"gameAllowed"}) {
            JsonObject flags = new JsonObject();
            gameNames().forEach(game -> flags.addProperty(game, enabled(account, game) ? "1" : "0"));
            list.add(option, flags);
        }
        if (list.has("reportOption")) {
            list.getAsJsonObject("reportOption").addProperty("Total", "1");
        }
        return list;
    }
    private static long id(JsonObject account) {
        return account.get("userID").getAsLong();
    }

    private static double number(JsonObject account, String key) {
        return account.get(key).getAsDouble();
    }

    /** A typed amount ("" is 0; "1,000.50" is read as the app writes it), never negative. */
    private static BigDecimal amount(Call call, String text) throws Refusal {
        try {
            BigDecimal amount = text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim().replace(",", ""));
            if (amount.signum() >= 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw refusal(call, "badAmount", "{amount}", text);
    }
    private static String newPassword() {
        return String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
    }

    /** The message of that key, its {placeholders} filled in pairs. */
    private static String message(Call call, String key, String... placeholders) {
        String message = call.message(key);
        for (int k = 0; k + 1 < placeholders.length; k += 2) {
            message = message.replace(placeholders[k], placeholders[k + 1]);
        }
        return message;
    }

    private static Refusal refusal(Call call, String key, String... placeholders) {
        return new Refusal("1", message(call, key, placeholders));
    }
}
