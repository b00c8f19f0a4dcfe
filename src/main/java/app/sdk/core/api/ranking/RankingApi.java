/*
 * Builds ranking requests and sends them through ToolboxRequester, returning its ApiResponse.
 * submitScore posts a ScoreRequest body. The two fetch calls send GETs whose parameters all sit in
 * the query, with the same BaseRequest supplying the uid. Encoding errors are IOExceptions, so
 * everything is thrown to the caller as IOException.
 */
package app.sdk.core.api.ranking;

import android.content.Context;

import com.milefen.gaming.toolbox.ToolboxRequester;

import app.reward.api.ApiResponse;
import app.reward.api.BaseRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Ranking calls, signed and sent through ToolboxRequester on its server. Each call blocks on
 * network I/O, so callers run it on a worker. Replies carry "ranking", "score" or "rankList" in
 * data.
 */
public class RankingApi {
    private final Context context;
    private final ToolboxRequester requester;

    public RankingApi(Context context) {
        this.context = context;
        this.requester = new ToolboxRequester(context);
    }

    /**
     * POST /ranking/submit with rankKey, rankType and score in the body. data.ranking is the new
     * rank.
     */
    public ApiResponse submitScore(int score, String key, int rankType) throws IOException {
        ScoreRequest request = new ScoreRequest(context);
        request.rankKey = key;
        request.rankType = rankType;
        request.score = score;
        // The ScoreRequest is the JSON body. Gson writes its ranking fields together with the
        // inherited base fields.
        return requester.send("/ranking/submit", request, true, true);
    }

    /**
     * GET /ranking/get. data.ranking and data.score are the user's own.
     */
    public ApiResponse fetchRanking(String key, int rankType, String extraKey) throws IOException {
        BaseRequest request = new BaseRequest(context);
        // The uid in the query comes from the same request object that is handed to the requester.
        return requester.send("/ranking/get" + query(key, rankType, extraKey, request), request, true, false);
    }

    /**
     * GET /ranking/list. data.rankList is the board.
     */
    public ApiResponse fetchRankingList(String key, int rankType, String extraKey) throws IOException {
        BaseRequest request = new BaseRequest(context);
        return requester.send("/ranking/list" + query(key, rankType, extraKey, request), request, true, false);
    }

    /**
     * "?rankKey=..&rankType=..[&extra=..]&uid=.."; the requester appends "&key=".
     */
    private static String query(String key, int rankType, String extraKey, BaseRequest request)
            throws UnsupportedEncodingException {
        // Key and extra are URL-encoded, so "a b&c" becomes "a+b%26c". rankType is a number and
        // needs no encoding.
        String query = "?rankKey=" + URLEncoder.encode(key, "UTF-8") + "&rankType=" + rankType;
        // Without extraKey, the extra parameter is left out entirely.
        if (extraKey != null) {
            query += "&extra=" + URLEncoder.encode(extraKey, "UTF-8");
        }
        // The uid is the stored user id that the BaseRequest constructor read.
        return query + "&uid=" + request.getUid();
    }

    /**
     * All fields are boxed, as in BaseRequest, so a field left unset is not sent.
     */
    private static class ScoreRequest extends BaseRequest {
        private String rankKey;
        private Integer rankType;
        private Integer score;

        ScoreRequest(Context context) {
            super(context);
        }
    }
}
