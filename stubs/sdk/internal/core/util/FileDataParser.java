// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): reads the
// unpacked text of the SDK configuration (licence) file.
package sdk.internal.core.util;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qnsdk.internal.core.model.ScaleModel;

/**
 * The unpacked file is a JSON object:
 * <pre>
 * {"app_id": "...", "package_names": "a.b,c.d", "server_type": 0, "update_time": 1700000000000,
 *  "fmf_version": "...", "physique": false,
 *  "models": [{"model_id": "0001", "model": "...", "method": 1}, ...]}
 * </pre>
 * Only app_id is required.
 */
public final class FileDataParser {
    private FileDataParser() {
    }

    /**
     * Returns null for null or empty text, text that is not such an object, or one without
     * app_id.
     */
    public static FileData parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            String appId = json.optString("app_id", "");
            if (appId.isEmpty()) {
                return null;
            }
            List<ScaleModel> models = new ArrayList<>();
            JSONArray array = json.optJSONArray("models");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject model = array.getJSONObject(i);
                    models.add(new ScaleModel(model.getString("model_id"),
                            model.optString("model", model.getString("model_id")),
                            model.optInt("method", 0)));
                }
            }
            return new FileData(appId,
                    json.optString("package_names", ""),
                    json.optInt("server_type", 0),
                    json.optLong("update_time", 0L),
                    json.optString("fmf_version", ""),
                    json.optBoolean("physique", false),
                    models);
        } catch (JSONException e) {
            return null;
        }
    }
}
