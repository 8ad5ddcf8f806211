/*
 * Part of the backend stand-in (see BackendServer): the dashboard, the companies and the draw results. Results come from data
 * "results", one per company and draw: its main numbers per game ("1D".."7D", first to third prize), the 4D starter
 * and consolation prizes, and the 7D standings; a company's draws run in drawID order.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.BackendServer.Call;
import standin.BackendServer.Refusal;

final class Results {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final String[] STANDINGS = {"starter", "consolation", "bliss", "sweet", "glee", "happy", "lucky", "bonus"};

    private final BackendServer server;

    private Results(BackendServer server) {
        this.server = server;
    }

    static void install(BackendServer server) {
        Results results = new Results(server);
        server.commands.put("getDashboardDetails", results::dashboard);
        server.commands.put("getLatestDrawResults", results::latest);
        server.commands.put("getCompany", results::companyList);
    }

    /** The companies with results, as parallel arrays. */
    private JsonObject companyList(Call call) {
        String[][] keys = {{"ID", "id"}, {"Name", "name"}, {"displayName", "nameDisplay"}, {"Short_Name", "code"},
                {"Color_Code", "colorCode"}, {"Priority", "priority"}};
        JsonObject companyList = new JsonObject();
        for (String[] key : keys) {
            JsonArray values = new JsonArray();
            for (JsonObject company : companies()) {
                values.add(company.get(key[1]));
            }
            companyList.add(key[0], values);
        }
        JsonObject answer = new JsonObject();
        answer.add("companyList", companyList);
        return answer;
    }

    private JsonObject dashboard(Call call) {
        JsonObject answer = new JsonObject();
        JsonArray comingDrawData = new JsonArray();
        List<LocalDate> draws = Bets.openDraws(server.data);
        for (JsonElement element : server.data.getAsJsonArray("companies")) {
            JsonObject company = element.getAsJsonObject();
            JsonObject coming = new JsonObject();
            coming.add("companyCode", company.get("code"));
            coming.add("companyName", company.get("name"));
            coming.add("companyDisplay", company.get("nameDisplay"));
            for (int i = 0; i < 3; i++) {
                coming.addProperty("draw" + i, draws.get(i).format(DATE));
            }
            comingDrawData.add(coming);
        }
        answer.add("comingDrawData", comingDrawData);

        // the account's five latest bets, newest first
        JsonArray recentBets = new JsonArray();
        JsonArray bets = server.data.getAsJsonArray("bets");
        for (int i = bets.size() - 1; i >= 0 && recentBets.size() < 5; i--) {
            JsonObject bet = bets.get(i).getAsJsonObject();
            if (bet.get("userID").equals(call.account.get("userID"))) {
                JsonObject recent = new JsonObject();
                recent.add("conf_number", bet.get("confNumber"));
                recent.add("bet_output", bet.get("betOutput"));
                recent.add("customer_phone", bet.get("customerPhone"));
                recentBets.add(recent);
            }
        }
        answer.add("recentBets", recentBets);

        List<JsonObject> latest = new ArrayList<>();
        for (JsonObject company : companies()) {
            List<JsonObject> companyDraws = draws(company.get("id").getAsLong());
            if (!companyDraws.isEmpty()) {
                latest.add(companyDraws.get(companyDraws.size() - 1));
            }
        }
        addResults(answer, latest);
        answer.add("creditLimit", call.account.get("creditLimit"));
        answer.add("creditBalance", call.account.get("creditBalance"));
        return answer;
    }

    /**
     * One draw by drawID (the previous / next arrows), or the draws of a date (seconds of its midnight, "" for the
     * latest) for a company (0 for every company).
     */
    private JsonObject latest(Call call) throws Refusal {
        long companyID = call.params.has("companyID") ? call.params.get("companyID").getAsLong() : 0;
        long drawID = call.params.has("drawID") ? call.params.get("drawID").getAsLong() : 0;
        JsonPrimitive drawDate = call.params.has("drawDate") ? call.params.getAsJsonPrimitive("drawDate") : new JsonPrimitive("");
        String date = drawDate.isNumber() && drawDate.getAsLong() > 0
                ? Instant.ofEpochSecond(drawDate.getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate().format(DATE) : "";

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject company : companies()) {
            if (companyID != 0 && company.get("id").getAsLong() != companyID) {
                continue;
            }
            List<JsonObject> companyDraws = draws(company.get("id").getAsLong());
            for (JsonObject draw : companyDraws) {
                if (drawID > 0 ? draw.get("drawID").getAsLong() == drawID : date.equals(draw.get("drawDate").getAsString())) {
                    found.add(draw);
                }
            }
            if (drawID == 0 && date.isEmpty() && !companyDraws.isEmpty()) {
                found.add(companyDraws.get(companyDraws.size() - 1));
            }
        }
        if (found.isEmpty()) {
            throw call.refuse("noDrawResult");
        }
        JsonObject answer = new JsonObject();
        addResults(answer, found);
        return answer;
    }

    /** The bet companies and the 7D ones. */
    private List<JsonObject> companies() {
        List<JsonObject> companies = new ArrayList<>();
        for (String key : new String[]{"companies", "sevenDCompanies"}) {
            for (JsonElement company : server.data.getAsJsonArray(key)) {
                companies.add(company.getAsJsonObject());
            }
        }
        return companies;
    }

    /** A company's draws with results, oldest first. */
    private List<JsonObject> draws(long companyID) {
        List<JsonObject> draws = new ArrayList<>();
        for (JsonElement draw : server.data.getAsJsonArray("results")) {
            if (draw.getAsJsonObject().get("companyID").getAsLong() == companyID) {
                draws.add(draw.getAsJsonObject());
            }
        }
        draws.sort((a, b) -> Long.compare(a.get("drawID").getAsLong(), b.get("drawID").getAsLong()));
        return draws;
    }

    /** companyData and latestDrawData of these draws, each entry under "7D" or "1-6D" as the company's draw type. */
    private void addResults(JsonObject answer, List<JsonObject> found) {
        JsonArray companyData = new JsonArray();
        JsonArray latestDrawData = new JsonArray();
        for (JsonObject draw : found) {
            JsonObject company = null;
            for (JsonObject candidate : companies()) {
                if (candidate.get("id").equals(draw.get("companyID"))) {
                    company = candidate;
                }
            }
            String drawType = draw.has("7D") ? "7D" : "1-6D";
            List<JsonObject> companyDraws = draws(company.get("id").getAsLong());
            int index = companyDraws.indexOf(draw);

            JsonObject details = new JsonObject();
            for (String key : new String[]{"id", "name", "nameDisplay", "colorCode", "priority"}) {
                details.add(key, company.get(key));
            }
            details.addProperty("officialResults", 1);
            details.addProperty("winnerGenerated", 1);
            details.addProperty("drawType", drawType);
            details.add("prevDraw", index > 0 ? companyDraws.get(index - 1).get("drawID") : new JsonPrimitive(0));
            details.add("nextDraw", index < companyDraws.size() - 1 ? companyDraws.get(index + 1).get("drawID") : new JsonPrimitive(0));
            details.add("drawID", draw.get("drawID"));
            details.add("drawDate", draw.get("drawDate"));
            details.addProperty("url", "");
            details.addProperty("partner_reference_id", "");
            details.addProperty("running_number", draw.get("drawID").getAsString());
            details.addProperty("close_at", "19:00");
            companyData.add(wrap(drawType, details));

            for (String key : draw.keySet()) {
                if (key.matches("[1-7]D")) {
                    addNumbers(latestDrawData, drawType, company, Integer.parseInt(key.substring(0, 1)), "main", draw.get(key).getAsString());
                }
            }
            for (String standing : STANDINGS) {
                if (draw.has(standing)) {
                    addNumbers(latestDrawData, drawType, company, drawType.equals("7D") ? 7 : 4, standing, draw.get(standing).getAsString());
                }
            }
        }
        answer.add("companyData", companyData);
        answer.add("latestDrawData", latestDrawData);
    }

    private static void addNumbers(JsonArray latestDrawData, String drawType, JsonObject company, int game, String standing, String numbers) {
        String[] split = numbers.split(" ");
        for (int position = 1; position <= split.length; position++) {
            JsonObject number = new JsonObject();
            number.add("company", company.get("name"));
            number.addProperty("game", game);
            number.addProperty("standing", standing);
            number.addProperty("position", position);
            number.addProperty("number", split[position - 1]);
            latestDrawData.add(wrap(drawType, number));
        }
    }

    private static JsonObject wrap(String key, JsonObject value) {
        JsonObject wrapped = new JsonObject();
        wrapped.add(key, value);
        return wrapped;
    }
}
