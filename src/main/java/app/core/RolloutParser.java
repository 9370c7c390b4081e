/*
 * Builds a codec registry for rollout types once, at class load, and parses a single rollout
 * assignment from JSON text.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RolloutParser {
  public static final DelayedAction CODEC;

  static {
    CodecRegistryBuilder builder = new CodecRegistryBuilder();
    builder.register(RolloutParser.class, AssignmentEncoder.INSTANCE);
    builder.register(RolloutEntry.class, AssignmentEncoder.INSTANCE);
    CODEC = new DelayedAction(builder, 11);
  }

  /**
   * Reads five required fields, so a missing or mistyped field throws JSONException instead of
   * returning a partial entry.
   */
  public static RolloutEntry parseRolloutAssignment(String assignmentJson) throws JSONException {
    JSONObject json = new JSONObject(assignmentJson);
    String rolloutId = json.getString("rolloutId");
    String parameterKey = json.getString("parameterKey");
    String parameterValue = json.getString("parameterValue");
    // Values longer than 256 characters are cut to their first 256; shorter values pass through
    // unchanged.
    if (parameterValue.length() > 256) {
      parameterValue = parameterValue.substring(0, 256);
    }
    String variantId = json.getString("variantId");
    return new RolloutEntry(rolloutId, parameterKey, parameterValue, variantId, json.getLong("templateVersion"));
  }
}
