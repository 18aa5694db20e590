/*
 * Builds a JSON Schema (draft-07) string that describes the network-transfer alert settings, and
 * converts between a config JSON and the integer bit field kept in the alarm type entity. create
 * assembles a tree of FieldConfig entries and hands the list to device and brand hooks.
 * getJsonObject then turns each entry, recursively, into a schema node. parseNetworkTransferConfig
 * reads the config object, encodes vibrate, voice and sound type as 1, 2, 8 and 16, then stores
 * the sum in memory and in shared preferences. getNetworkTransferConfigJson goes the other way,
 * rebuilding the config object from the stored value through the AlarmTypeEntity helpers.
 */
package com.mivibex.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SchemaGeneratorGsonNoFile {

    private static final String TAG = SchemaGeneratorGsonNoFile.class.getSimpleName();

    /**
     * These strings serve both as the schema's enum options and as the exact values that
     * parseNetworkTransferConfig compares against. Changing one changes what a stored config must
     * contain to be recognised.
     */
    private static final String VOICE_TYPE_VOCAL = "Vocal(人声)";
    private static final String VOICE_TYPE_BEEP = "Beep(提示音)";
    private static final String VOICE_TYPE_DES = "Only takes effect when sound type is selected(仅勾选声音类型时才生效)";

    /**
     * The same keys name the schema properties, are read when parsing and are written back by
     * getNetworkTransferConfigJson, so all three stay in step.
     */
    private static final String NETWORK_TRANSFER_VOICE_CONFIG = "network_transfer_config";
    private static final String NETWORK_TRANSFER_VOICE = "network_transfer_voice";
    private static final String NETWORK_TRANSFER_VIBRATE = "network_transfer_vibrate";
    private static final String NETWORK_TRANSFER_VOICE_TYPE = "network_transfer_voice_type";

    /**
     * Returns the schema as pretty-printed JSON. MCULanguage.LanguageSet runs before any title is
     * fetched with getString.
     */
    public static String create(Context context) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        MCULanguage.LanguageSet(mcu);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        // fields holds the top-level properties; children holds the members of the single network
        // transfer object built below.
        List<FieldConfig> fields = new ArrayList<>();
        List<FieldConfig> children = new ArrayList<>();
        children.add(new FieldConfig(NETWORK_TRANSFER_VOICE, "boolean", null, true,
                mcu.getString(R.string.Voice), ""));
        children.add(new FieldConfig(NETWORK_TRANSFER_VIBRATE, "boolean", null, true,
                mcu.getString(R.string.Vibrate), ""));
        // The sound type is a string limited to the two voice type options, with Vocal as its
        // default.
        children.add(new FieldConfig(NETWORK_TRANSFER_VOICE_TYPE, "string",
                Arrays.asList(VOICE_TYPE_VOCAL, VOICE_TYPE_BEEP), VOICE_TYPE_VOCAL,
                mcu.getString(R.string.SoundType),
                VOICE_TYPE_DES));
        // The object field passes a null default, so its schema node gets no default key.
        fields.add(new FieldConfig(NETWORK_TRANSFER_VOICE_CONFIG, "object", null, null,
                mcu.getString(R.string.NetworkTransferVoice), "", children));

        // Both hooks receive the mutable field list before the loop below reads it, so any entries
        // they add become schema properties too.
        DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_SCHEMA_GENERATOR_GSON, fields);
        BrandUtils.createBrandConfig(mcu, fields);

        JsonObject schema = new JsonObject();
        schema.addProperty("$schema", "http://json-schema.org/draft-07/schema#");
        schema.addProperty("$ref", "#/definitions/Config");

        JsonObject definitions = new JsonObject();
        JsonObject configObject = new JsonObject();
        configObject.addProperty("type", "object");
        // With additionalProperties set to false, a validator rejects any top-level key not listed
        // in properties.
        configObject.addProperty("additionalProperties", false);

        JsonObject properties = new JsonObject();
        JsonArray required = new JsonArray();
        // Every field is listed as required. A repeated name replaces the earlier property, but it
        // appears twice in required.
        for (FieldConfig field : fields) {
            JsonObject obj = getJsonObject(field);
            properties.add(field.name, obj);
            required.add(field.name);
        }

        configObject.add("properties", properties);
        configObject.add("required", required);
        configObject.addProperty("title", "");
        configObject.addProperty("description", "");

        definitions.add("Config", configObject);
        schema.add("definitions", definitions);

        return gson.toJson(schema);
    }

    /**
     * Maps one FieldConfig to its schema node, calling itself once for each child of an object
     * field. Null parts are left out, while an empty string is written as is.
     */
    private static JsonObject getJsonObject(FieldConfig baseField) {
        JsonObject fieldSchema = new JsonObject();
        fieldSchema.addProperty("type", baseField.type);

        // An object field with null children gets only its type and no properties or required
        // list.
        if ("object".equals(baseField.type) && baseField.children != null) {
            fieldSchema.addProperty("additionalProperties", false);

            JsonObject childProperties = new JsonObject();
            JsonArray childRequired = new JsonArray();

            for (FieldConfig child : baseField.children) {
                JsonObject childSchema = getJsonObject(child);
                childProperties.add(child.name, childSchema);
                childRequired.add(child.name);
            }

            fieldSchema.add("properties", childProperties);
            fieldSchema.add("required", childRequired);
        }

        // A null or empty options list adds no enum key.
        if (baseField.enumValues != null && !baseField.enumValues.isEmpty()) {
            JsonArray enumArray = new JsonArray();
            for (String val : baseField.enumValues) {
                enumArray.add(val);
            }
            // 将options重命名为enum
            fieldSchema.add("enum", enumArray);
        }

        // Boolean and Number defaults stay JSON booleans and numbers; anything else becomes its
        // toString. For example, true gives "default": true, and VOICE_TYPE_VOCAL gives a string
        // default.
        if (baseField.defaultValue != null) {
            // 将defaultValue重命名为default
            if (baseField.defaultValue instanceof Boolean) {
                fieldSchema.addProperty("default", (Boolean) baseField.defaultValue);
            } else if (baseField.defaultValue instanceof Number) {
                fieldSchema.addProperty("default", (Number) baseField.defaultValue);
            } else {
                fieldSchema.addProperty("default", baseField.defaultValue.toString());
            }
        }
        if (baseField.title != null) {
            fieldSchema.addProperty("title", baseField.title);
        }
        if (baseField.description != null) {
            fieldSchema.addProperty("description", baseField.description);
        }
        return fieldSchema;
    }

    /**
     * One schema property. getJsonObject writes the enum and default keys by hand, so the
     * SerializedName annotations only matter when Gson serializes a FieldConfig directly.
     */
    public static class FieldConfig {
        String name;
        String type;
        @SerializedName(value = "enum")
        List<String> enumValues;
        @SerializedName(value = "default")
        Object defaultValue;
        String title;
        String description;
        List<FieldConfig> children;

        /**
         * Leaf constructor: children stays null, so getJsonObject adds no nested properties.
         */
        public FieldConfig(String name, String type,
                           List<String> options, Object defaultValue,
                           String title, String description) {
            this.name = name;
            this.type = type;
            this.enumValues = options;
            this.defaultValue = defaultValue;
            this.title = title;
            this.description = description;
        }

        /**
         * Constructor for an object field whose members are described by the children list.
         */
        public FieldConfig(String name, String type,
                           List<String> options, Object defaultValue,
                           String title, String description, List<FieldConfig> children) {
            this.name = name;
            this.type = type;
            this.enumValues = options;
            this.defaultValue = defaultValue;
            this.title = title;
            this.description = description;
            this.children = children;
        }

    }

    /**
     * 解析网络转储配置
     *
     * @param context    上下文
     * @param jsonString JSON字符串
     */
    public static void parseNetworkTransferConfig(Context context, String jsonString) {
        try {
            // A null or empty string returns at once, leaving the stored value unchanged.
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            // A top-level value that is not a JSON object throws here. The catch below logs it,
            // and nothing is stored.
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            JsonObject transferConfig = null;


            // 检查是否有network_transfer_config
            if (jsonObject.has(NETWORK_TRANSFER_VOICE_CONFIG)) {
                // If the member exists but is not an object, this throws and is caught below.
                transferConfig = jsonObject.getAsJsonObject(NETWORK_TRANSFER_VOICE_CONFIG);
            }

            if (transferConfig == null) {
                return;
            }

            MCUApplication mcu = (MCUApplication) context.getApplicationContext();
            // The voice and vibrate members are required; a missing one makes get return null and
            // the call throws before anything is stored. The sound type may be absent.
            boolean voice = transferConfig.get(NETWORK_TRANSFER_VOICE).getAsBoolean();
            boolean vibrate = transferConfig.get(NETWORK_TRANSFER_VIBRATE).getAsBoolean();
            // An absent sound type gives null, which matches neither constant, so only the voice
            // bit is added.
            String voiceType = transferConfig.has(NETWORK_TRANSFER_VOICE_TYPE)
                    ? transferConfig.get(NETWORK_TRANSFER_VOICE_TYPE).getAsString() : null;

            // Worked example: voice true, vibrate true, type Beep gives 1 + 2 + 16 = 19. With
            // voice false, the type is ignored, so vibrate alone gives 1.
            int iNetWorkTransfer = 0;

            if (vibrate) {
                iNetWorkTransfer += 1; // vibrate
            }

            if (voice) {
                iNetWorkTransfer += 2; // voice
                if (VOICE_TYPE_VOCAL.equals(voiceType)) {
                    iNetWorkTransfer += 8; // vocal
                }
                if (VOICE_TYPE_BEEP.equals(voiceType)) {
                    iNetWorkTransfer += 16; // beep
                }
            }

            // The entity is updated first, and that same in-memory value is what gets persisted
            // under the preference key.
            mcu.getMcuShareDate().getAlarmTypeEntity().networkTransfer = iNetWorkTransfer;
            mcu.getSharedTools().setShareInt("mcu.alarm.type.network.transfer",
                    mcu.getMcuShareDate().getAlarmTypeEntity().networkTransfer);

        } catch (Exception e) {
            // Every failure, whether syntax, a missing member or a wrong type, ends here after
            // logging; the caller sees no error.
            Log.e(TAG, "parseNetworkTransferConfig error", e);
        }
    }

    /**
     * 传入Json字符串，找到networkTransfer字段，替换掉原来的值，然后返回新的Json字符串
     *
     * @param context    上下文
     * @param jsonString JSON字符串
     * @return 更新后的JSON字符串
     */
    public static String getNetworkTransferConfigJson(Context context, String jsonString) {
        // Returns the input JSON with its network_transfer_config member rebuilt from the stored
        // bit field; other top-level members are kept.
        try {
            JsonObject jsonObject;

            if (TextUtils.isEmpty(jsonString)) {
                // Empty input starts from a new object, so the result then holds only the config
                // member.
                jsonObject = new JsonObject();
            } else {
                jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            }

            if (jsonObject == null) {
                return jsonString;
            }

            JsonObject transferConfig = new JsonObject();

            // Any existing config is removed whole, so keys not rebuilt below do not survive.
            if (jsonObject.has(NETWORK_TRANSFER_VOICE_CONFIG)) {
                jsonObject.remove(NETWORK_TRANSFER_VOICE_CONFIG);
            }
            MCUApplication mcu = (MCUApplication) context.getApplicationContext();
            AlarmTypeEntity entity = mcu.getMcuShareDate().getAlarmTypeEntity();
            boolean voice = AlarmTypeEntity.allowVoice(entity.networkTransfer);
            boolean vibrate = AlarmTypeEntity.allowVibrate(entity.networkTransfer);

            transferConfig.addProperty(NETWORK_TRANSFER_VOICE, voice);
            transferConfig.addProperty(NETWORK_TRANSFER_VIBRATE, vibrate);

            // The sound type is written only when voice is on: Vocal if allowVocal holds,
            // otherwise Beep.
            if (voice) {
                transferConfig.addProperty(NETWORK_TRANSFER_VOICE_TYPE,
                        AlarmTypeEntity.allowVocal(entity.networkTransfer) ? VOICE_TYPE_VOCAL : VOICE_TYPE_BEEP);
            }
            jsonObject.add(NETWORK_TRANSFER_VOICE_CONFIG, transferConfig);

            // Compact output, unlike the pretty-printed schema from create.
            return jsonObject.toString();

        } catch (JsonSyntaxException e) {
            Log.e(TAG, "getNetworkTransferConfigJson error", e);
        }

        return jsonString;
    }
}
