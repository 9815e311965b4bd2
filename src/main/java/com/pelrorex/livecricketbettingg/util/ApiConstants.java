/*
 * Holds the API address, the preference key for the token, and the names sent as the action
 * parameter.
 */
package com.pelrorex.livecricketbettingg.util;

public class ApiConstants {
    // The betting API; a setting (the start command, the tests) points it at another server.
    public static String API_URL = "http://appapi.provider.example/cricket_betting/index.php";

    /**
     * Key of the device token in the package-named preferences.
     */
    public static final String TOKEN_KEY = "token";
    public static final String TAB_PENDING = "pending";

    /**
     * Values of the action query or form parameter, each naming one API operation.
     */
    public static final String BETTING_LIST_ACTION = "betting_list";
    public static final String MATCH_DETAIL_ACTION = "match_detail";
    public static final String participationDataAction = "participation_data";
    public static final String SUBMIT_CHOICE_ACTION = "submit_choice";
    public static final String PROFILE_ACTION = "profile";
    public static final String POINTS_HISTORY_ACTION = "points_history";
    public static final String RANK_LIST_ACTION = "rank_list";
}
