/*
 * Reports level data to a remote HTTP service as form-encoded POST requests, but only when
 * SS.TEST_MODE is true; otherwise both calls do nothing. Each call builds a parameter map, encodes
 * it into the request body with HttpParametersUtils, and hands it to Gdx.net, which sends it
 * asynchronously, so the caller never waits and never learns the outcome.
 */
package com.cyvitra.spacesaviour.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.cyvitra.spacesaviour.SS;

import java.util.HashMap;
import java.util.Map;

public abstract class API {

    /**
     * Read once when the class loads, so changing the test flag later has no effect on these
     * calls.
     */
    private static final boolean API_ENABLED = SS.TEST_MODE;
    private static final String ENDPOINT = "http://api.example/api/";

    /**
     * The three medal thresholds are sent under the keys low, medium and high, so bronze maps to
     * low and gold maps to high.
     */
    public static void levelInsert(int level, String levelType, int turnsTime, int bronze, int silver, int gold) {
        if(API_ENABLED){
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("level", "" + level);
            parameters.put("type", levelType);
            parameters.put("turnsTime", "" + turnsTime);
            parameters.put("low", bronze + "");
            parameters.put("medium", silver + "");
            parameters.put("high", gold + "");
            String url = ENDPOINT + "levelInsert";
            // The request is built fresh on every call, and only the path appended to ENDPOINT
            // differs between the two methods.
            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
            request.setUrl(url);
            request.setContent(HttpParametersUtils.convertHttpParameters(parameters));
            // Response, failure and cancellation are all ignored, so a request that never arrives
            // leaves no trace in the game.
            Gdx.net.sendHttpRequest (request, new Net.HttpResponseListener() {
                public void handleHttpResponse (Net.HttpResponse httpResponse) {
                }
                public void failed (Throwable t) {
                }
                @Override
                public void cancelled() {
                }
            });
        }
    }

    public static void levelEnded(int level, int completedTurns, int completedScore, int finalScore) {
        if(API_ENABLED){
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("level", "" + level);
            parameters.put("completedTurns", "" + completedTurns);
            // The score at completion is sent under the key "completedScore".
            parameters.put("completedScore", "" + completedScore);
            parameters.put("finalScore", "" + finalScore);
            // Level-end data is posted to the levelScore path rather than to a path that matches
            // the method name.
            String url = ENDPOINT + "levelScore";
            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
            request.setUrl(url);
            request.setContent(HttpParametersUtils.convertHttpParameters(parameters));
            Gdx.net.sendHttpRequest (request, new Net.HttpResponseListener() {
                public void handleHttpResponse (Net.HttpResponse httpResponse) {
                }
                public void failed (Throwable t) {
                }
                @Override
                public void cancelled() {
                }
            });
        }
    }
}
