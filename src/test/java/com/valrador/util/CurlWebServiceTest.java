/*
 * Calls CurlWebService directly against the backend. Each call builds the service with the
 * application's URL, a command and an input map, then records which of the four listener callbacks
 * fired and the response it got. The session test sets the user ID and session ID from the login
 * answer on the application before the next command. An unknown session ID turns a command into an
 * error with code "3".
 */
package com.valrador.util;

import com.valrador.BackendTest;
import com.valrador.ValraDorApplication;
import com.valrador.model.CurlResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CurlWebServiceTest extends BackendTest {

    /** Sends one command as BaseActivity.callWebservice does; answers the callback's name and response. */
    private Object[] call(String command, Map<String, Object> inputMap) {
        ValraDorApplication application = (ValraDorApplication) RuntimeEnvironment.getApplication();
        // The listener is an inner class, so it writes into this two-slot array for the caller to
        // read: slot 0 names the callback and slot 1 holds its response.
        Object[] outcome = new Object[2];
        CurlWebService curlWebService = new CurlWebService(application);
        curlWebService.setUrl(application.getWebserviceUrl());
        curlWebService.setCommand(command);
        curlWebService.setInputMap(inputMap);
        curlWebService.setCurlWebServiceListener(new CurlWebService.CurlWebServiceListener() {
            public void onConnectionError(CurlResponse response) { outcome[0] = "connectionError"; outcome[1] = response; }
            public void onLatestVersionAvailable(CurlResponse response) { outcome[0] = "latestVersion"; outcome[1] = response; }
            public void onTaskCompleted(CurlResponse response) { outcome[0] = "completed"; outcome[1] = response; }
            public void onTaskError(CurlResponse response) { outcome[0] = "error"; outcome[1] = response; }
        });
        curlWebService.execute();
        // The wait ends when any callback has filled slot 0, whichever one fires first.
        waitFor(() -> outcome[0] != null);
        return outcome;
    }

    private Object[] login(String username, String password) {
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put("username", username);
        inputMap.put("password", password);
        // The error test below shows that the message language follows setLanguage on the
        // application, not this field.
        inputMap.put("selectedLanguage", "english");
        return call("memberLogin", inputMap);
    }

    @Test
    public void loginAnswersEveryFieldTheLoginScreenReadsAndOpensASession() throws Exception {
        Object[] outcome = login("member1", "member123");
        assertEquals("completed", outcome[0]);
        JSONObject userDetails = new JSONObject(((CurlResponse) outcome[1]).getData()).getJSONObject("userDetails");
        // read as LoginActivity reads them
        Long.valueOf(userDetails.getString("timeOutFlag"));
        Integer.valueOf(userDetails.getString("pagingCount"));
        // getInt and getDouble throw JSONException when a key is missing or is not a number, so
        // these loops check presence and type without asserting any values.
        for (String key : new String[]{"decimalPlaces", "creditDecimalPlaces", "creditLimitDecimalPlaces", "setPassword"}) {
            userDetails.getInt(key);
        }
        for (String key : new String[]{"maxPrizeRebate", "maxDowlineRebate", "creditLimit", "creditBalance"}) {
            userDetails.getDouble(key);
        }
        assertEquals("member1", userDetails.getString("username"));
        assertEquals("Member", userDetails.getString("userType"));
        assertEquals("postpaid", userDetails.getString("creditSetting"));

        ValraDorApplication application = (ValraDorApplication) RuntimeEnvironment.getApplication();
        // Setting both IDs from the login answer lets the next command run inside that session.
        application.setUserID(userDetails.getLong("userID"));
        application.setSessionID(userDetails.getString("sessionID"));
        outcome = call("getLanguageVersion", new HashMap<>());
        assertEquals("completed", outcome[0]);
        JSONObject data = new JSONObject(((CurlResponse) outcome[1]).getData());
        // The second command answers member1's credit balance of 2000.
        assertEquals(2000.0, data.getDouble("creditBalance"), 0.001);
        assertTrue(data.getLong("languageVersion") > 0);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefusedWithAMessageInTheUsersLanguage() {
        Object[] outcome = login("member1", "wrong");
        assertEquals("error", outcome[0]);
        // With the default language, the refusal message comes back in English.
        assertEquals("Invalid username or password.", ((CurlResponse) outcome[1]).getMessage());

        ((ValraDorApplication) RuntimeEnvironment.getApplication()).setLanguage("malay");
        // An empty username, with the language set to malay, gets its message in Malay even though
        // the request still sends "english".
        outcome = login("", "member123");
        assertEquals("error", outcome[0]);
        assertEquals("Sila masukkan nama pengguna dan kata laluan anda.", ((CurlResponse) outcome[1]).getMessage());
    }

    @Test
    public void aCommandWithoutALiveSessionEndsTheSession() {
        ValraDorApplication application = (ValraDorApplication) RuntimeEnvironment.getApplication();
        application.setUserID(1002);
        application.setSessionID("no-such-session");
        Object[] outcome = call("getDashboardDetails", new HashMap<>());
        assertEquals("error", outcome[0]);
        // The error code comes back as the string "3", not as a number.
        assertEquals("3", ((CurlResponse) outcome[1]).getCode());
    }
}
