/*
 * Collects unrelated static helpers on top of a small abstract base type whose subclasses build
 * intents, parse results and report a map snapshot. The helpers parse integer and text values from
 * data atoms, store offline signal statistics and contents in SQLite, and cache device feature
 * checks in static Boolean fields that stay null until first asked. They also round integer
 * division upward, pick a queue type from a capacity and overflow policy, and register a Flutter
 * WebView message channel per call name. The toString output for one kind is Base64 text that
 * decodeHashMap turns back into a map.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.rallalia.million.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

public abstract class SharedHelpers {
    /**
     * Passed in by the constructor and only read by toString, where it chooses between map
     * serialization and the default Object text.
     */
    public final int kind;
    public static final StateCache stateCache = new StateCache(14);
    public static final EmptyLock emptyLock = new EmptyLock(0);
    public static final DispatchQueue dispatchQueue = new DispatchQueue(18);
    public static final NamedSymbol closedEmptyState = new NamedSymbol("CLOSED_EMPTY", 2);

    /**
     * Each of these Boolean caches is null until its check first runs, then keeps the answer for
     * the rest of the process.
     */
    public static Boolean watchFeature;
    public static Boolean cnFeature;
    public static Boolean servicesUpdaterFeature;
    public static Boolean extraFeatureFlag;
    public static Boolean secondExtraFeatureFlag;
    public static Boolean thirdExtraFeatureFlag;
    /**
     * The same instance is stored in supportedFeatures, so both references point at one object.
     */
    public static final ApiFeature clearRestoreCredential;
    /**
     * Filled once in the static block below with eleven entries: eight blockstore features
     * followed by the clear, create and get restore-credential features.
     */
    public static final ApiFeature[] supportedFeatures;

    // Blockstore and restore-credential API features with their versions.
    static {
        ApiFeature[] features = new ApiFeature[11];
        features[0] = new ApiFeature(3L, "auth_blockstore");
        features[1] = new ApiFeature(1L, "blockstore_data_transfer");
        features[2] = new ApiFeature(1L, "blockstore_notify_app_restore");
        features[3] = new ApiFeature(2L, "blockstore_store_bytes_with_options");
        features[4] = new ApiFeature(1L, "blockstore_is_end_to_end_encryption_available");
        features[5] = new ApiFeature(1L, "blockstore_enable_cloud_backup");
        features[6] = new ApiFeature(2L, "blockstore_delete_bytes");
        features[7] = new ApiFeature(3L, "blockstore_retrieve_bytes_with_options");
        clearRestoreCredential = new ApiFeature(1L, "auth_clear_restore_credential");
        ApiFeature createRestoreCredential = new ApiFeature(1L, "auth_create_restore_credential");
        ApiFeature getRestoreCredential = new ApiFeature(1L, "auth_get_restore_credential");
        // Slot 8 reuses the instance held by clearRestoreCredential rather than creating a second
        // one, so an identity comparison against that field matches this entry.
        features[8] = clearRestoreCredential;
        features[9] = createRestoreCredential;
        features[10] = getRestoreCredential;
        supportedFeatures = features;
    }

    public abstract Intent buildIntent(Context context, Object obj);

    public abstract Object parseResult(Intent intent, int i);

    public abstract HashMap snapshotMap();

    public abstract void restoreFromString(String str);

    public SharedHelpers(int i) {
        this.kind = i;
    }

    /**
     * Returns null unless a subclass overrides it, so callers must handle a null result.
     */
    public ImmediateResult createResult(Context context, Object obj) {
        return null;
    }

    /**
     * Builds the metadata for formatBuilder from the keyed entries of metadata, then from every
     * extra, and assigns it only when at least one entry was collected.
     */
    public static void buildRequestFilters(int i, MediaMetadata metadata, FormatBuilder formatBuilder, MediaMetadata result, MediaMetadata... extras) {
        // A null result starts from a fresh empty MediaMetadata, so callers may pass null when
        // there is nothing to add to.
        if (result == null) {
            result = new MediaMetadata();
        }
        if (metadata != null) {
            ArgChecks.checkNonNegative(4, "initialCapacity");
            Object[] keyedEntries = new Object[4];
            int count = 0;
            // Only KeyedMetadataEntry instances are kept. The array grows on demand from 4 slots,
            // and count tracks how many slots are used, so the sequence built next holds exactly
            // the matched entries.
            for (MetadataEntry entry : metadata.entries) {
                if (entry instanceof KeyedMetadataEntry) {
                    int capacity = SeqBuilder.expandedCapacity(keyedEntries.length, count + 1);
                    if (capacity > keyedEntries.length) {
                        keyedEntries = Arrays.copyOf(keyedEntries, capacity);
                    }
                    keyedEntries[count] = entry;
                    count++;
                }
            }
            ArraySeq keyedList = ImmutableSeq.fromArray(keyedEntries, count);
            for (int index = 0; index < keyedList.size; index++) {
                KeyedMetadataEntry keyedEntry = (KeyedMetadataEntry) keyedList.get(index);
                // The capture-fps entry is skipped unless i is 2. Every other keyed entry is
                // always added, in its original order.
                if (!keyedEntry.key.equals("com.android.capture.fps") || i == 2) {
                    result = result.withEntry(keyedEntry);
                }
            }
        }
        // The extras are merged after the keyed entries, one by one in argument order. An empty
        // extras array adds nothing.
        for (MediaMetadata extra : extras) {
            result = result.withEntriesFrom(extra);
        }
        // When no entries were collected, formatBuilder keeps whatever metadata it already had
        // instead of getting an empty object.
        if (result.entries.length > 0) {
            formatBuilder.metadata = result;
        }
    }

    public static JsonElement parseJson(String str) throws IOException {
        try {
            return JsonParsing.parse(new JsonReader(new StringReader(str)));
        } catch (NumberFormatException e) {
            // A malformed number surfaces as the unchecked NumberFormatException. Wrapping it lets
            // callers handle every parse failure through one IOException path.
            throw new IOException(e);
        }
    }

    /**
     * A null or empty string returns null. IO and class-lookup failures are logged and also return
     * null. Base64.DEFAULT matches the encoding in toString.
     */
    public static HashMap decodeHashMap(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                return (HashMap) new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str.getBytes(), Base64.DEFAULT))).readObject();
            }
        } catch (IOException | ClassNotFoundException unused) {
            Log.d("ci2", "decode object failure");
        }
        return null;
    }

    /**
     * Maps i to a statistic row name: 0 is failed_requests, 1 is total_requests, 2 is
     * last_successful_request_time, and any other value, such as 3 or -1, is completed_requests.
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor queryStatistic(SQLiteDatabase sQLiteDatabase, int i) {
        String[] strArr = new String[1];
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    strArr[0] = "completed_requests";
                } else {
                    strArr[0] = "last_successful_request_time";
                }
            } else {
                strArr[0] = "total_requests";
            }
        } else {
            strArr[0] = "failed_requests";
        }
        // Only the value column is selected, and the name is bound through the ? placeholder
        // rather than joined into the SQL text.
        return sQLiteDatabase.query("offline_signal_statistics", new String[]{"value"}, "statistic_name = ?", strArr, null, null, null);
    }

    /**
     * Sets the value of the named row to 0. If no row has that name, nothing is changed and no row
     * is created; insertStatistic creates rows.
     */
    public static void resetStatistic(SQLiteDatabase sQLiteDatabase, String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", 0);
        sQLiteDatabase.update("offline_signal_statistics", contentValues, "statistic_name = ?", new String[]{str});
    }

    /**
     * Returns the integer value of the first matching row, or 0 when no row matches.
     */
    public static int readStatistic(SQLiteDatabase sQLiteDatabase, int i) {
        // An index of 2 returns 0 at once without touching the database, so this method never
        // reads the last_successful_request_time row.
        if (i == 2) {
            return 0;
        }
        Cursor queryStatistic = queryStatistic(sQLiteDatabase, i);
        int i2 = 0;
        // An empty result keeps i2 at 0. Otherwise the first row is read after moveToNext moves
        // off the before-first position.
        if (queryStatistic.getCount() > 0) {
            queryStatistic.moveToNext();
            i2 = queryStatistic.getInt(queryStatistic.getColumnIndexOrThrow("value"));
        }
        // The cursor comes from queryStatistic and is closed here after the value is read.
        queryStatistic.close();
        return i2;
    }

    /**
     * Treats timestamp as the row key: an existing row with the same timestamp has its proto bytes
     * replaced, and a new row is inserted only when the update changed nothing.
     */
    public static void upsertSignalContent(SQLiteDatabase sQLiteDatabase, long j, byte[] bArr) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("timestamp", j);
        contentValues.put("serialized_proto_data", bArr);
        // The update returns the number of affected rows, so 0 means no row had this timestamp
        // yet.
        if (sQLiteDatabase.update("offline_signal_contents", contentValues, "timestamp = ?", new String[]{String.valueOf(j)}) == 0) {
            sQLiteDatabase.insert("offline_signal_contents", null, contentValues);
        }
    }

    /**
     * Both branches name the helper after the class's simple name. The second argument is 0 when
     * the VM reports the name Dalvik, ignoring case, and 1 on any other VM.
     */
    public static SharedHelpers createForRuntime(Class cls) {
        if (System.getProperty("java.vm.name").equalsIgnoreCase("Dalvik")) {
            return new ClassNamedHelper(cls.getSimpleName(), 0);
        }
        return new ClassNamedHelper(cls.getSimpleName(), 1);
    }

    /**
     * Chooses an implementation by SDK level: API 35 and up, API 30 through 34, and the legacy
     * system UI flags below that.
     */
    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowLayoutCompat.applyApi35(window, fits);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowLayoutCompat.applyApi30(window, fits);
        } else {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // These three layout flags together let content draw behind the status and navigation
            // bars.
            int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // fits true clears the three flags and keeps every other visibility bit. fits false
            // sets them. For example, a current value of 0 with fits false becomes the OR of the
            // three flags.
            decorView.setSystemUiVisibility(fits ? systemUiVisibility & ~layoutFlags : systemUiVisibility | layoutFlags);
        }
    }

    /**
     * The first call queries the package manager and caches the answer in cnFeature. Later calls
     * return the cached value whatever context they pass.
     */
    public static boolean hasCnFeature(Context context) {
        if (cnFeature == null) {
            cnFeature = Boolean.valueOf(context.getPackageManager().hasSystemFeature("cn.google"));
        }
        return cnFeature.booleanValue();
    }

    public static boolean hasGoogleServicesUpdater(Context context) {
        if (servicesUpdaterFeature == null) {
            PackageManager packageManager = context.getPackageManager();
            // Both system features must be present. The second is not queried when the first is
            // missing, and the combined answer is cached.
            servicesUpdaterFeature = Boolean.valueOf(packageManager.hasSystemFeature("com.google.android.feature.services_updater") && packageManager.hasSystemFeature("cn.google.services"));
        }
        return servicesUpdaterFeature.booleanValue();
    }

    /**
     * The returned value depends only on the watch feature and SdkLevels.
     */
    public static boolean isWatchDevice(Context context) {
        // The package manager is fetched on every call, even when watchFeature is already cached.
        PackageManager packageManager = context.getPackageManager();
        if (watchFeature == null) {
            watchFeature = Boolean.valueOf(packageManager.hasSystemFeature("android.hardware.type.watch"));
        }
        return watchFeature.booleanValue() && (!SdkLevels.isModern() || SdkLevels.isLatest());
    }

    /**
     * Reads the atom size and type. On a data atom it returns the payload as one string; on any
     * other type it logs the attribute name from i and returns null.
     */
    public static TextFrameEntry parseTextAttribute(int i, String str, ByteParser parser) {
        int atomSize = parser.readInt();
        // 1684108385 is the "data" atom type
        if (parser.readInt() == 1684108385) {
            // The 4-byte size, the 4-byte type and these 8 skipped bytes make the 16 bytes
            // subtracted from atomSize below. For example, atomSize 21 leaves a 5-byte string.
            parser.skipBytes(8);
            return new TextFrameEntry(str, null, ImmutableSeq.of(parser.readString(atomSize - 16)));
        }
        LogUtil.warn("MetadataUtil", "Failed to parse text attribute: ".concat(AtomTypes.toTypeString(i)));
        return null;
    }

    /**
     * Formats the atom's index and count as "index/count" text, such as 3 of 12 giving "3/12", or
     * null after a warning when the atom does not fit.
     */
    public static TextFrameEntry parseTrackNumber(int i, String str, ByteParser parser) {
        int atomSize = parser.readInt();
        // 22 bytes are needed: 8 for size and type, 10 skipped, then two unsigned shorts. A
        // smaller atom fails before any short is read.
        if (parser.readInt() == 1684108385 && atomSize >= 22) {
            parser.skipBytes(10);
            int number = parser.readUnsignedShort();
            // An index of 0 counts as absent and falls through to the warning and null.
            if (number > 0) {
                StringBuilder sb = new StringBuilder(11);
                sb.append(number);
                String value = sb.toString();
                // A count of 0 leaves the bare index, so 3 with count 0 gives "3".
                int count = parser.readUnsignedShort();
                if (count > 0) {
                    value = value + "/" + count;
                }
                return new TextFrameEntry(str, null, ImmutableSeq.of(value));
            }
        }
        LogUtil.warn("MetadataUtil", "Failed to parse index/count attribute: ".concat(AtomTypes.toTypeString(i)));
        return null;
    }

    /**
     * When isBoolean is set the value is capped at 1, and a -1 failure still stays negative.
     * isTextFrame selects a text frame; otherwise a comment frame with language "und" is built.
     */
    public static FrameEntry parseUint8Attribute(int i, String str, ByteParser parser, boolean isTextFrame, boolean isBoolean) {
        // For example, a stored 5 with isBoolean set becomes "1", and isTextFrame then picks a
        // text frame over a comment frame.
        int parseDataInt = parseDataInt(parser);
        if (isBoolean) {
            parseDataInt = Math.min(1, parseDataInt);
        }
        // Any negative value, which here is the -1 failure from parseDataInt, logs a warning and
        // returns null.
        if (parseDataInt >= 0) {
            return isTextFrame ? new TextFrameEntry(str, null, ImmutableSeq.of(Integer.toString(parseDataInt))) : new CommentFrameEntry("und", str, Integer.toString(parseDataInt));
        }
        LogUtil.warn("MetadataUtil", "Failed to parse uint8 attribute: ".concat(AtomTypes.toTypeString(i)));
        return null;
    }

    /**
     * Reads a data atom's payload as a non-negative integer whose width is the payload size. Any
     * other size or a non-data atom logs a warning and returns -1.
     */
    public static int parseDataInt(ByteParser parser) {
        int atomSize = parser.readInt();
        if (parser.readInt() == 1684108385) {
            parser.skipBytes(8);
            // The payload length is the atom size minus the 16 header bytes, so atomSize 18 means
            // a 2-byte unsigned short.
            int i = atomSize - 16;
            if (i == 1) {
                return parser.readUnsignedByte();
            }
            if (i == 2) {
                return parser.readUnsignedShort();
            }
            if (i == 3) {
                return parser.readUnsignedInt24();
            }
            // A 4-byte payload is accepted only when its top bit is clear, because the value must
            // fit a non-negative int. A first byte of 0x80 or more fails with -1. The peek reads
            // without advancing, so the full 4 bytes are read next.
            if (i == 4 && (parser.peekUnsignedByte() & 128) == 0) {
                return parser.readUnsignedIntToInt();
            }
        }
        LogUtil.warn("MetadataUtil", "Failed to parse data atom to int");
        // -1 can never be a valid result, since every accepted path returns an unsigned value that
        // fits an int.
        return -1;
    }

    /**
     * Ceiling division with the mode fixed to CEILING. The low bit ORed with the sign of dividend ^
     * divisor gives +1 when the operands share a sign and -1 otherwise. For 7 / 2 the quotient 3 has
     * remainder 1 and step +1, so the result is 4. For -7 / 2 the quotient -3 has step -1, so
     * CEILING keeps -3. A zero divisor throws. Integer.MIN_VALUE / -1 wraps to Integer.MIN_VALUE
     * with remainder 0.
     */
    public static int divideCeiling(int dividend, int divisor) {
        RoundingMode roundingMode = RoundingMode.CEILING;
        Objects.requireNonNull(roundingMode);
        if (divisor != 0) {
            int quotient = dividend / divisor;
            // Java division truncates toward zero, so the remainder takes the dividend's sign. For
            // example, -7 / 2 gives quotient -3 and remainder -1.
            int remainder = dividend - (divisor * quotient);
            if (remainder != 0) {
                int signum = 1 | ((dividend ^ divisor) >> 31);
                // With roundingMode fixed to CEILING, the CEILING case decides the result: a
                // positive step breaks out of the switch to add 1, and a negative step returns the
                // truncated quotient.
                switch (roundingMode) {
                    case UNNECESSARY:
                        throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                    case DOWN:
                        return quotient;
                    case FLOOR:
                        if (signum < 0) {
                            break;
                        }
                        return quotient;
                    case UP:
                        break;
                    case CEILING:
                        if (signum > 0) {
                            break;
                        }
                        return quotient;
                    case HALF_DOWN:
                    case HALF_UP:
                    case HALF_EVEN:
                        int absRemainder = Math.abs(remainder);
                        // This compares twice the absolute remainder with the absolute divisor
                        // without doubling. For divisor 4 and remainder 2 it gives 0, a tie that
                        // returns quotient.
                        int cmpRemToHalfDivisor = absRemainder - (Math.abs(divisor) - absRemainder);
                        if (cmpRemToHalfDivisor == 0) {
                            return quotient;
                        } else if (cmpRemToHalfDivisor > 0) {
                            break;
                        } else {
                            return quotient;
                        }
                    default:
                        throw new AssertionError();
                }
                return quotient + signum;
            }
            return quotient;
        }
        throw new ArithmeticException("/ by zero");
    }

    /**
     * Has the same arithmetic and mode as divideCeiling, so it gives the same result for every
     * input. For example, 10 / 3 gives 4, and -10 / 3 gives -3. A zero divisor still throws
     * ArithmeticException.
     */
    public static int divideCeilingChecked(int dividend, int divisor) {
        RoundingMode roundingMode = RoundingMode.CEILING;
        Objects.requireNonNull(roundingMode);
        if (divisor != 0) {
            int quotient = dividend / divisor;
            int remainder = dividend - (divisor * quotient);
            if (remainder != 0) {
                int signum = 1 | ((dividend ^ divisor) >> 31);
                switch (roundingMode) {
                    case UNNECESSARY:
                        // In this copy the UNNECESSARY case reports through
                        // Assertions.checkCondition, where divideCeiling throws
                        // ArithmeticException itself.
                        Assertions.checkCondition(false);
                        return quotient;
                    case DOWN:
                        return quotient;
                    case FLOOR:
                        if (signum < 0) {
                            break;
                        }
                        return quotient;
                    case UP:
                        break;
                    case CEILING:
                        if (signum > 0) {
                            break;
                        }
                        return quotient;
                    case HALF_DOWN:
                    case HALF_UP:
                    case HALF_EVEN:
                        int absRemainder = Math.abs(remainder);
                        int cmpRemToHalfDivisor = absRemainder - (Math.abs(divisor) - absRemainder);
                        if (cmpRemToHalfDivisor == 0) {
                            return quotient;
                        } else if (cmpRemToHalfDivisor > 0) {
                            break;
                        } else {
                            return quotient;
                        }
                    default:
                        throw new AssertionError();
                }
                return quotient + signum;
            }
            return quotient;
        }
        throw new ArithmeticException("/ by zero");
    }

    /**
     * Maps a requested capacity and overflow policy to a queue. Flag bit 2 forces SUSPEND before
     * any choice is made, whatever policy was passed.
     */
    public static BufferedQueue createChannel(int i, OverflowPolicy policy, int flags) {
        OverflowPolicy suspend = OverflowPolicy.SUSPEND;
        if ((flags & 2) != 0) {
            policy = suspend;
        }
        // -2 and -1 are sentinels handled below, 0 and Integer.MAX_VALUE get special sizes, and
        // any other i is used as the buffer size directly. For example, 5 with DROP_OLDEST gives
        // ConflatedQueue(5, DROP_OLDEST).
        if (i != -2) {
            if (i != -1) {
                if (i != 0) {
                    if (i != Integer.MAX_VALUE) {
                        if (policy == suspend) {
                            return new BufferedQueue(i);
                        }
                        return new ConflatedQueue(i, policy);
                    }
                    // Integer.MAX_VALUE always becomes a BufferedQueue of that size, whatever the
                    // policy.
                    return new BufferedQueue(Integer.MAX_VALUE);
                }
                // Capacity 0 with SUSPEND gives a zero-size BufferedQueue. Any other policy needs
                // room for one element, so it gives ConflatedQueue(1, policy).
                if (policy == suspend) {
                    return new BufferedQueue(0);
                }
                return new ConflatedQueue(1, policy);
            }
            // The CONFLATED case -1 accepts only the default SUSPEND and turns it into a one-slot
            // queue that drops its oldest element.
            if (policy == suspend) {
                return new ConflatedQueue(1, OverflowPolicy.DROP_OLDEST);
            }
            // A non-default policy here is reported through Failures.illegalArgument. If that call
            // returns, the method returns null.
            Failures.illegalArgument("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            return null;
        }
        // -2 with SUSPEND takes its size from QueueCapacity.DEFAULT_SIZE. With another policy it
        // falls back to a one-slot ConflatedQueue.
        if (policy == suspend) {
            return new BufferedQueue(QueueCapacity.DEFAULT_SIZE);
        }
        return new ConflatedQueue(1, policy);
    }

    /**
     * Only the server client id is required. The nonce (str3) and hosted domain filter (str2) may
     * be null, because Bundle stores null strings. Note that the parameter order differs from the
     * put order below.
     */
    public static final Bundle buildSignInBundle(String str, String str2, String str3) {
        Objects.requireNonNull(str);
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_SERVER_CLIENT_ID", str);
        bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_NONCE", str3);
        bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_HOSTED_DOMAIN_FILTER", str2);
        // Auto-select is always enabled, and callers cannot turn it off through this method.
        bundle.putBoolean("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_AUTO_SELECT_ENABLED", true);
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE", "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL");
        return bundle;
    }

    public static void setUpWebViewHandlers(BinaryChannelMessenger messenger, WebViewApi api) {
        // The getClass call throws NullPointerException at once when messenger is null, before any
        // channel is created.
        messenger.getClass();
        ApiRegistrar registrar = api != null ? api.registrar : null;
        // Uses the registrar's codec when api provides one, and StandardChannelCodec(0) otherwise,
        // including when api is null. All channels below share this one codec.
        ChannelCodec l = registrar != null ? registrar.getCodec() : new StandardChannelCodec(0);
        // The same pattern repeats for each of the 23 channels: with a non-null api a
        // WebViewMessageHandler is attached, and with a null api the handler is set to null so the
        // channel is cleared.
        MessageChannel channel = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_defaultConstructor", l);
        // The number passed to WebViewMessageHandler selects which call it handles, and these
        // numbers do not follow channel order. For example, goForward uses 11 while goBack uses
        // 14. Check the handler's own mapping before changing one.
        if (api != null) {
            channel.setMessageHandler(new WebViewMessageHandler(api, 0));
        } else {
            channel.setMessageHandler(null);
        }
        MessageChannel channel2 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.settings", l);
        if (api != null) {
            channel2.setMessageHandler(new WebViewMessageHandler(api, 2));
        } else {
            channel2.setMessageHandler(null);
        }
        MessageChannel channel3 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadData", l);
        if (api != null) {
            channel3.setMessageHandler(new WebViewMessageHandler(api, 6));
        } else {
            channel3.setMessageHandler(null);
        }
        MessageChannel channel4 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadDataWithBaseUrl", l);
        if (api != null) {
            channel4.setMessageHandler(new WebViewMessageHandler(api, 7));
        } else {
            channel4.setMessageHandler(null);
        }
        MessageChannel channel5 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadUrl", l);
        if (api != null) {
            channel5.setMessageHandler(new WebViewMessageHandler(api, 8));
        } else {
            channel5.setMessageHandler(null);
        }
        MessageChannel channel6 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.postUrl", l);
        if (api != null) {
            channel6.setMessageHandler(new WebViewMessageHandler(api, 9));
        } else {
            channel6.setMessageHandler(null);
        }
        MessageChannel channel7 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.getUrl", l);
        if (api != null) {
            channel7.setMessageHandler(new WebViewMessageHandler(api, 10));
        } else {
            channel7.setMessageHandler(null);
        }
        MessageChannel channel8 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.canGoBack", l);
        if (api != null) {
            channel8.setMessageHandler(new WebViewMessageHandler(api, 12));
        } else {
            channel8.setMessageHandler(null);
        }
        MessageChannel channel9 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.canGoForward", l);
        if (api != null) {
            channel9.setMessageHandler(new WebViewMessageHandler(api, 13));
        } else {
            channel9.setMessageHandler(null);
        }
        MessageChannel channel10 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.goBack", l);
        if (api != null) {
            channel10.setMessageHandler(new WebViewMessageHandler(api, 14));
        } else {
            channel10.setMessageHandler(null);
        }
        MessageChannel channel11 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.goForward", l);
        if (api != null) {
            channel11.setMessageHandler(new WebViewMessageHandler(api, 11));
        } else {
            channel11.setMessageHandler(null);
        }
        MessageChannel channel12 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.reload", l);
        if (api != null) {
            channel12.setMessageHandler(new WebViewMessageHandler(api, 15));
        } else {
            channel12.setMessageHandler(null);
        }
        MessageChannel channel13 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.clearCache", l);
        if (api != null) {
            channel13.setMessageHandler(new WebViewMessageHandler(api, 16));
        } else {
            channel13.setMessageHandler(null);
        }
        MessageChannel channel14 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.evaluateJavascript", l);
        if (api != null) {
            channel14.setMessageHandler(new WebViewMessageHandler(api, 17));
        } else {
            channel14.setMessageHandler(null);
        }
        MessageChannel channel15 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.getTitle", l);
        if (api != null) {
            channel15.setMessageHandler(new WebViewMessageHandler(api, 18));
        } else {
            channel15.setMessageHandler(null);
        }
        MessageChannel channel16 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setWebContentsDebuggingEnabled", l);
        if (api != null) {
            channel16.setMessageHandler(new WebViewMessageHandler(api, 19));
        } else {
            channel16.setMessageHandler(null);
        }
        MessageChannel channel17 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setWebViewClient", l);
        if (api != null) {
            channel17.setMessageHandler(new WebViewMessageHandler(api, 20));
        } else {
            channel17.setMessageHandler(null);
        }
        MessageChannel channel18 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.addJavaScriptChannel", l);
        if (api != null) {
            channel18.setMessageHandler(new WebViewMessageHandler(api, 21));
        } else {
            channel18.setMessageHandler(null);
        }
        MessageChannel channel19 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.removeJavaScriptChannel", l);
        if (api != null) {
            channel19.setMessageHandler(new WebViewMessageHandler(api, 22));
        } else {
            channel19.setMessageHandler(null);
        }
        // setDownloadListener, setWebChromeClient, setBackgroundColor and destroy use the low
        // handler numbers 1, 3, 4 and 5, even though they are registered last.
        MessageChannel channel20 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setDownloadListener", l);
        if (api != null) {
            channel20.setMessageHandler(new WebViewMessageHandler(api, 1));
        } else {
            channel20.setMessageHandler(null);
        }
        MessageChannel channel21 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setWebChromeClient", l);
        if (api != null) {
            channel21.setMessageHandler(new WebViewMessageHandler(api, 3));
        } else {
            channel21.setMessageHandler(null);
        }
        MessageChannel channel22 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setBackgroundColor", l);
        if (api != null) {
            channel22.setMessageHandler(new WebViewMessageHandler(api, 4));
        } else {
            channel22.setMessageHandler(null);
        }
        MessageChannel channel23 = new MessageChannel(4, messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.destroy", l);
        if (api != null) {
            channel23.setMessageHandler(new WebViewMessageHandler(api, 5));
        } else {
            channel23.setMessageHandler(null);
        }
    }

    /**
     * Returns right away; MessagePostTask runs later on the thread of MainActivity.uiHandler. That
     * static handler must already be set, or the post call throws NullPointerException.
     */
    public static void postOnMainThread(String name, boolean value) {
        MainActivity.uiHandler.post(new MessagePostTask(name, value));
    }

    public static void logDebug(String str) {
        // The flag is read on every call, so turning logging on or off takes effect for the next
        // message without caching.
        if (DebugFlags.LOGGING_ENABLED.read()) {
            DebugLog.log(str);
        }
    }

    /**
     * Creates a statistic row starting at 0. resetStatistic assumes such a row exists, because it
     * only updates.
     */
    public static void insertStatistic(SQLiteDatabase sQLiteDatabase, String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("statistic_name", str);
        contentValues.put("value", 0);
        sQLiteDatabase.insert("offline_signal_statistics", null, contentValues);
    }

    /**
     * Returns true when every high surrogate is directly followed by a low surrogate and no low
     * surrogate stands alone. A string with a smiley emoji as a surrogate pair passes, while a
     * lone low surrogate or a trailing high surrogate fails. An empty string returns true.
     */
    public static boolean isWellFormedUtf16(String str) {
        int length = str.length();
        int i = 0;
        while (i != length) {
            char charAt = str.charAt(i);
            int next = i + 1;
            if (Character.isSurrogate(charAt)) {
                // A high surrogate must be followed by a low surrogate
                if (!Character.isLowSurrogate(charAt) && next != length && Character.isLowSurrogate(str.charAt(next))) {
                    i += 2;
                    continue;
                }
                return false;
            }
            i = next;
        }
        return true;
    }

    @Override
    public String toString() {
        // Only kind 15 changes the text. Every other kind falls back to Object.toString.
        switch (this.kind) {
            case 15:
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                    // The map comes from the subclass's snapshotMap and must be serializable for
                    // writeObject to succeed.
                    objectOutputStream.writeObject(snapshotMap());
                    objectOutputStream.close();
                    // Base64.DEFAULT matches the flag decodeHashMap uses, so this text can be
                    // decoded back into the map there.
                    return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                } catch (IOException unused) {
                    // A serialization failure makes toString return null instead of throwing, so
                    // callers of this kind must handle a null string.
                    return null;
                }
            default:
                return super.toString();
        }
    }
}
