/*
 * Builds registries that write documents and driver values as text, each mapping a value class to
 * its serializer. createDefaultSerializer gives pretty shell forms such as ISODate and BinData
 * with multi-line containers; createCompactSerializer is the same but with plain Integer and Long;
 * createStrictSerializer uses compact settings and one-line containers with shell value forms;
 * createSerializer uses compact settings with extended JSON forms. Container serializers receive
 * the registry itself, so nested values come back through the same registry and stay in one
 * family. Every factory sets output mode PORTABLE.
 */
package t3.utils.json.bson;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.bson.BasicBSONObject;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.BasicBSONList;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.document.ArrayField;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentSubtree;
import t3.utils.document.DocumentValue;
import t3.utils.mongo.json.settings.OutputMode;
import t3.utils.mongo.json.settings.SerializerSettings;
import t3.utils.mongo.json.settings.SettingsFactory;
import t3.utils.mongo.json.types.BinaryWrapper;

public abstract class SerializerFactory {

    /**
     * Combines pretty settings with the shared buildSerializer registrations, and
     * DefaultJsonConverter builds one of these for every conversion.
     */
    public static JsonSerializer createDefaultSerializer() {
        SerializerSettings settings = SettingsFactory.createPrettySettings();
        // buildSerializer never sets an output mode itself, so callers set it here; in any mode
        // but PORTABLE, BinarySerializer writes only "BinData()".
        settings.setOutputMode(OutputMode.PORTABLE);
        return buildSerializer(settings);
    }

    /**
     * Registers the shell-style value serializers, such as DateSerializer for ISODate(...),
     * BinarySerializer for BinData(...) and DecimalSerializer for NumberDecimal(...), together
     * with the multi-line document and array serializers. The settings are used as given, so the
     * caller decides their output mode.
     */
    public static JsonSerializer buildSerializer(final SerializerSettings settings) {
        SerializerRegistry registry = new SerializerRegistry();
        // Settings must be set before the first registration. registerSerializer hands each
        // serializer the settings the registry holds at that moment, so a serializer registered
        // earlier would receive whatever settings were there before.
        registry.setSettings(settings);
        // Lookup tries the exact class and then its superclasses, so this entry also serves
        // ArrayList subclasses, but a list class that does not extend ArrayList is not matched by
        // it.
        registry.registerSerializer(ArrayList.class, new ListSerializer(registry));
        // Container serializers take the registry as their JsonSerializer, so array elements,
        // nested fields and scopes are dispatched back here and keep this registry's forms.
        registry.registerSerializer(DocumentValue.class, new DocumentEntrySerializer(registry));
        registry.registerSerializer(Document.class, new DocumentSerializer(registry));
        registry.registerSerializer(ArrayField.class, new ArraySerializer(registry));
        registry.registerSerializer(DocumentSubtree.class, new DocumentSubtreeSerializer(registry));
        registry.registerSerializer(DocumentChange.class, new DocumentChangeSerializer(registry));
        // BSON sub-types
        registry.registerSerializer(DBRef.class, new DBRefSerializer(registry));
        // BasicDBObject and BasicDBList extend the BSON classes registered beside them, so
        // registering them too lets the lookup hit by exact class. Both object classes end up
        // written as a Document.
        registry.registerSerializer(BasicBSONObject.class, new BsonObjectSerializer(registry));
        registry.registerSerializer(BasicDBObject.class, new BsonObjectSerializer(registry));
        registry.registerSerializer(BasicBSONList.class, new BsonListSerializer(registry));
        registry.registerSerializer(BasicDBList.class, new BsonListSerializer(registry));
        registry.registerSerializer(ObjectId.class, new ObjectIdSerializer());
        registry.registerSerializer(Pattern.class, new PatternSerializer());
        // Date subclasses such as java.sql.Timestamp are matched through the superclass walk and
        // then cached under their own class.
        registry.registerSerializer(Date.class, new DateSerializer());
        registry.registerSerializer(BSONTimestamp.class, new TimestampSerializer());
        registry.registerSerializer(Binary.class, new BinarySerializer());
        // This entry also serves raw byte arrays: the registry falls back to the BinaryWrapper
        // serializer when no class matches a byte[], and BinarySerializer writes a byte[] with
        // subtype 0.
        registry.registerSerializer(BinaryWrapper.class, new BinarySerializer());
        registry.registerSerializer(MaxKey.class, new MaxKeySerializer());
        registry.registerSerializer(MinKey.class, new MinKeySerializer());
        registry.registerSerializer(Symbol.class, new SymbolSerializer());
        registry.registerSerializer(Decimal128.class, new DecimalSerializer());
        // Integer and Long get their own shell serializers here, while createCompactSerializer
        // writes both through PlainValueSerializer.
        registry.registerSerializer(Integer.class, new IntegerSerializer());
        registry.registerSerializer(Long.class, new LongSerializer());
        registry.registerSerializer(String.class, new StringSerializer());
        registry.registerSerializer(Code.class, new CodeSerializer());
        registry.registerSerializer(CodeWScope.class, new CodeWScopeSerializer(registry));
        registry.registerSerializer(Double.class, new DoubleSerializer());
        registry.registerSerializer(Boolean.class, new PlainValueSerializer());
        // Undefined values use the shell serializer in every registry except the one from
        // createSerializer.
        registry.registerSerializer(BsonUndefined.class, new UndefinedShellSerializer());
        return registry;
    }

    /**
     * Builds the extended JSON family with compact settings, writing dates as $date, binaries as
     * $binary with a hex subtype, references as $ref and $id, and code with scope as $code and
     * $scope. The strict flag changes only the Integer entry, and StrictJsonConverter builds one
     * registry per conversion.
     */
    public static JsonSerializer createSerializer(final boolean strict) {
        SerializerRegistry registry = new SerializerRegistry();
        SerializerSettings settings = SettingsFactory.createCompactSettings();
        settings.setOutputMode(OutputMode.PORTABLE);
        // As in every factory, the settings are fixed before any serializer is registered, since
        // each registration passes on the registry's current settings.
        registry.setSettings(settings);
        registry.registerSerializer(DocumentValue.class, new CompactDocumentEntrySerializer(registry));
        registry.registerSerializer(Document.class, new DocumentJsonSerializer(registry));
        // Arrays use CompactArraySerializer, which writes every element on one line; a
        // DocumentValue is unwrapped to such an array with no key.
        registry.registerSerializer(ArrayField.class, new CompactArraySerializer(registry));
        registry.registerSerializer(DocumentSubtree.class, new DocumentSubtreeJsonSerializer(registry));
        registry.registerSerializer(DocumentChange.class, new DocumentChangeSerializer(registry));
        // BSON sub-types
        registry.registerSerializer(DBRef.class, new DBRefJsonSerializer(registry));
        registry.registerSerializer(BasicBSONObject.class, new BsonObjectSerializer(registry));
        registry.registerSerializer(BasicDBObject.class, new BsonObjectSerializer(registry));
        registry.registerSerializer(BasicBSONList.class, new BsonListSerializer(registry));
        registry.registerSerializer(BasicDBList.class, new BsonListSerializer(registry));
        registry.registerSerializer(ObjectId.class, new ObjectIdJsonSerializer());
        registry.registerSerializer(Pattern.class, new PatternJsonSerializer());
        registry.registerSerializer(Date.class, new DateJsonSerializer());
        registry.registerSerializer(BSONTimestamp.class, new TimestampJsonSerializer());
        registry.registerSerializer(Binary.class, new BinaryJsonSerializer());
        registry.registerSerializer(BinaryWrapper.class, new BinaryJsonSerializer());
        registry.registerSerializer(MaxKey.class, new MaxKeyJsonSerializer());
        registry.registerSerializer(MinKey.class, new MinKeyJsonSerializer());
        registry.registerSerializer(Symbol.class, new SymbolJsonSerializer());
        registry.registerSerializer(Decimal128.class, new DecimalJsonSerializer());
        // Long takes LongJsonSerializer whatever the flag, so only Integer output depends on
        // strict.
        registry.registerSerializer(Long.class, new LongJsonSerializer());
        registry.registerSerializer(String.class, new StringSerializer());
        // Code is written as an escaped, quoted string rather than raw text, so it appears as a
        // string value.
        registry.registerSerializer(Code.class, new EscapedCodeSerializer());
        registry.registerSerializer(CodeWScope.class, new CodeWScopeJsonSerializer(registry));
        // With strict set, Integer uses IntegerJsonSerializer; otherwise it shares
        // PlainValueSerializer with Double and Boolean.
        if (strict) {
            registry.registerSerializer(Integer.class, new IntegerJsonSerializer());
        } else {
            registry.registerSerializer(Integer.class, new PlainValueSerializer());
        }
        registry.registerSerializer(Double.class, new PlainValueSerializer());
        registry.registerSerializer(Boolean.class, new PlainValueSerializer());
        registry.registerSerializer(BsonUndefined.class, new UndefinedSerializer());
        return registry;
    }

    /**
     * Uses pretty settings and the same multi-line document and array serializers as
     * buildSerializer, differing from it in just three entries: Decimal128, Integer and Long.
     * CompactJsonConverter builds one of these per conversion.
     */
    public static JsonSerializer createCompactSerializer() {
        SerializerRegistry registry = new SerializerRegistry();
        SerializerSettings settings = SettingsFactory.createPrettySettings();
        settings.setOutputMode(OutputMode.PORTABLE);
        registry.setSettings(settings);
        registry.registerSerializer(ArrayList.class, new ListSerializer(registry));
        registry.registerSerializer(DocumentValue.class, new DocumentEntrySerializer(registry));
        registry.registerSerializer(Document.class, new DocumentSerializer(registry));
        registry.registerSerializer(ArrayField.class, new ArraySerializer(registry));
        registry.registerSerializer(DocumentSubtree.class, new DocumentSubtreeSerializer(registry));
        registry.registerSerializer(DocumentChange.class, new DocumentChangeSerializer(registry));
        // BSON sub-types
        registry.registerSerializer(DBRef.class, new DBRefSerializer(registry));
        registry.registerSerializer(BasicBSONObject.class, new BsonObjectSerializer(registry));
        registry.registerSerializer(BasicDBObject.class, new BsonObjectSerializer(registry));
        registry.registerSerializer(BasicBSONList.class, new BsonListSerializer(registry));
        registry.registerSerializer(BasicDBList.class, new BsonListSerializer(registry));
        registry.registerSerializer(ObjectId.class, new ObjectIdSerializer());
        registry.registerSerializer(Pattern.class, new PatternSerializer());
        registry.registerSerializer(Date.class, new DateSerializer());
        registry.registerSerializer(BSONTimestamp.class, new TimestampSerializer());
        registry.registerSerializer(Binary.class, new BinarySerializer());
        registry.registerSerializer(BinaryWrapper.class, new BinarySerializer());
        registry.registerSerializer(MaxKey.class, new MaxKeySerializer());
        registry.registerSerializer(MinKey.class, new MinKeySerializer());
        registry.registerSerializer(Symbol.class, new SymbolSerializer());
        // Decimal128 goes to DecimalJsonSerializer here, not to DecimalSerializer with its
        // NumberDecimal(...) form.
        registry.registerSerializer(Decimal128.class, new DecimalJsonSerializer());
        registry.registerSerializer(String.class, new StringSerializer());
        registry.registerSerializer(Code.class, new CodeSerializer());
        registry.registerSerializer(CodeWScope.class, new CodeWScopeSerializer(registry));
        registry.registerSerializer(Double.class, new DoubleSerializer());
        // Integer and Long are both written by PlainValueSerializer, the serializer Boolean uses
        // in every registry.
        registry.registerSerializer(Integer.class, new PlainValueSerializer());
        registry.registerSerializer(Long.class, new PlainValueSerializer());
        registry.registerSerializer(Boolean.class, new PlainValueSerializer());
        registry.registerSerializer(BsonUndefined.class, new UndefinedShellSerializer());
        return registry;
    }

    /**
     * The value forms of buildSerializer, but with compact settings instead of pretty ones, and
     * documents and arrays written by the compact serializers.
     */
    public static JsonSerializer createStrictSerializer() {
        // ExtendedJsonConverter builds a fresh registry this way for every conversion.
        SerializerRegistry registry = new SerializerRegistry();
        SerializerSettings settings = SettingsFactory.createCompactSettings();
        settings.setOutputMode(OutputMode.PORTABLE);
        registry.setSettings(settings);
        registry.registerSerializer(ArrayList.class, new ListSerializer(registry));
        // A DocumentValue is unwrapped to its array and written on one line with no key, through
        // CompactDocumentEntrySerializer.
        registry.registerSerializer(DocumentValue.class, new CompactDocumentEntrySerializer(registry));
        registry.registerSerializer(Document.class, new DocumentJsonSerializer(registry));
        registry.registerSerializer(ArrayField.class, new CompactArraySerializer(registry));
        registry.registerSerializer(DocumentSubtree.class, new DocumentSubtreeJsonSerializer(registry));
        registry.registerSerializer(DocumentChange.class, new DocumentChangeSerializer(registry));
        // BSON sub-types
        registry.registerSerializer(DBRef.class, new DBRefSerializer(registry));
        registry.registerSerializer(BasicBSONObject.class, new BsonObjectSerializer(registry));
        registry.registerSerializer(BasicDBObject.class, new BsonObjectSerializer(registry));
        registry.registerSerializer(BasicBSONList.class, new BsonListSerializer(registry));
        registry.registerSerializer(BasicDBList.class, new BsonListSerializer(registry));
        registry.registerSerializer(ObjectId.class, new ObjectIdSerializer());
        registry.registerSerializer(Pattern.class, new PatternSerializer());
        // Dates are written as ISODate(...) here, not as the $date object that createSerializer
        // produces.
        registry.registerSerializer(Date.class, new DateSerializer());
        registry.registerSerializer(BSONTimestamp.class, new TimestampSerializer());
        registry.registerSerializer(Binary.class, new BinarySerializer());
        registry.registerSerializer(BinaryWrapper.class, new BinarySerializer());
        registry.registerSerializer(MaxKey.class, new MaxKeySerializer());
        registry.registerSerializer(MinKey.class, new MinKeySerializer());
        registry.registerSerializer(Symbol.class, new SymbolSerializer());
        registry.registerSerializer(Decimal128.class, new DecimalSerializer());
        // Integer and Long keep their shell serializers, as in buildSerializer, rather than the
        // plain forms of createCompactSerializer.
        registry.registerSerializer(Integer.class, new IntegerSerializer());
        registry.registerSerializer(Long.class, new LongSerializer());
        registry.registerSerializer(String.class, new StringSerializer());
        registry.registerSerializer(Code.class, new CodeSerializer());
        registry.registerSerializer(CodeWScope.class, new CodeWScopeSerializer(registry));
        registry.registerSerializer(Double.class, new DoubleSerializer());
        registry.registerSerializer(Boolean.class, new PlainValueSerializer());
        registry.registerSerializer(BsonUndefined.class, new UndefinedShellSerializer());
        return registry;
    }
}
