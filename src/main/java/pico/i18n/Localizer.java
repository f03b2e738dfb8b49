package pico.i18n;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Describes one locale's language, read from the language properties inside its i18n jar. The
 * static helpers build a list of these once and cache it. The static fields must be set through
 * initLocalizer before that list is first built.
 */
public class Localizer {

    private final Locale mLocale;
    private String mLanguage;
    private int languageId;
    private String i18nJar;
    private String mFlag;
    private static Localizer[] mLocalizers;
    public static final int UNDEFINED_LANGUAGE_ID = -1;
    public static final int DEFAULT_LANGUAGE_ID = 0;
    private static ClassLoader classLoader;
    private static String[] i18nModuleFilenames;
    private static String i18nModulePath;

    private Localizer(final Locale l) throws FileNotFoundException, IOException {
        mLocale = l;
        init();
    }

    /**
     * The jar and entry names come from the locale's language only: "en" gives i18n.jar and
     * language.properties, and "de" gives i18n_de.jar and language_de.properties. The country is
     * ignored here.
     */
    private void init() throws FileNotFoundException, IOException {
        String i18njar = "i18n";
        String langprop = "language";
        String lang = mLocale.getLanguage();
        if (!lang.equals("en")) {
            i18njar += "_" + lang;
            langprop += "_" + lang;
        }
        i18njar += ".jar";
        langprop += ".properties";
        i18nJar = i18njar;

        // With a null module path, File resolves the jar name on its own, relative to the working
        // directory.
        File f = new File(i18nModulePath, i18njar);
        StringBuilder sb = new StringBuilder();

        try (ZipInputStream zis =
                new ZipInputStream(new FileInputStream(f))) {
            ZipEntry ze;
            wloop:
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.getName().equals(langprop)) {
                    int n;
                    // Each byte becomes one char, so the entry is decoded as ISO-8859-1.
                    while ((n = zis.read()) != -1) {
                        sb.append((char)n);
                    }
                    // Scanning stops at the first matching entry.
                    break wloop;
                }
            }
        }
        
        // If the entry is absent, sb is empty and every property takes its default: empty language
        // and flag, and language id -1 (UNDEFINED_LANGUAGE_ID). A non-numeric language_id throws
        // NumberFormatException out of the constructor.
        Properties ps = new Properties();
        ps.load(new StringReader(sb.toString()));
        mLanguage = ps.getProperty("language", "");
        mFlag = ps.getProperty("flag", "");
        String langid = ps.getProperty("language_id", "-1");
        languageId = Integer.parseInt(langid);
    }

    /**
     * Splitting on "_" and ".jar" drops trailing empty parts. So "i18n_de.jar" gives Locale("de"),
     * "i18n_pt_BR.jar" gives Locale("pt", "BR"), and "i18n.jar" adds nothing. English is always
     * present, the set removes duplicates, and the result order is unspecified. A null file list
     * yields English only.
     */
    private static synchronized Locale[] detect_supported_locales() {
        String[] i18njars = i18nModuleFilenames;

        Set<Locale> ls = new HashSet<>();
        ls.add(new Locale("en"));

        if (i18njars != null) {
            for (String i18n : i18njars) {
                String[] parts = i18n.split("_|\\.jar");
                if (parts.length > 2) {
                    ls.add(new Locale(parts[1], parts[2]));
                } else if (parts.length == 2) {
                    ls.add(new Locale(parts[1]));
                }
            }
        }
        return ls.toArray(new Locale[0]);
    }

    /**
     * Get the current locale's translation of a given string in the i18n file
     * 
     * @param key key for bundle
     * @param e TranslationEnum from where to apply translation
     * @return the translated string, or the native string if no translation is available
     */
    public static String translate(final String key, TranslationEnum e) {
        // The bundle base name is the class name with '/' separators, cut at the first '$'.
        // Constants of an enum nested in a.b.Outer therefore use bundle a/b/Outer, as do constants
        // with their own class body.
        String bundle = e.getClass().getName().replace('.', '/');
        if (bundle.contains("$")) {
            bundle = bundle.substring(0, bundle.indexOf('$'));
        }

        try {
            ResourceBundle b;
            if (classLoader != null) {
                b = ResourceBundle.getBundle(bundle, Locale.getDefault(), classLoader);
            } else {
                b = ResourceBundle.getBundle(bundle, Locale.getDefault());
            }

            String result = b.getString(key);
            // An empty translation falls back to the native text, just as a missing key or bundle
            // does.
            if (result.isEmpty()) {
                result = e.getNative();
            }
            return result;
        } catch (MissingResourceException ex) {
            return e.getNative();
        }
    }

    /**
     * The array is built on the first call only. Later calls return the same array, so
     * initLocalizer settings changed afterwards are not picked up.
     */
    public static synchronized Localizer[] getLocalizers() {
        // cache results
        if (mLocalizers == null) {
            update();
        }
        return mLocalizers;
    }

    /**
     * Builds the localizers for all supported locales, sorted by language id
     */
    private static synchronized void update() {
        Locale[] ls = detect_supported_locales();

        mLocalizers = new Localizer[ls.length];

        for (int i = 0; i < ls.length; i++) {
            try {
                // A locale whose jar cannot be read is logged and left out of the array.
                mLocalizers[i] = new Localizer(ls[i]);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(Localizer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(Localizer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        mLocalizers = Arrays.stream(mLocalizers).filter(l -> l != null).toArray(Localizer[]::new);
        // Sorted by ascending language id, so array positions follow id order.
        Arrays.sort(mLocalizers, (o1, o2) -> o1.getLanguageId() - o2.getLanguageId());
    }

    /**
     * @param langid
     * @return the index of the localization corresponding to the given language id
     */
    public static int getLanguageIndex(final int langid) {
        // Returns a position in the sorted array, not an id. An unknown id throws.
        Localizer[] ls = Localizer.getLocalizers();

        for (int k = 0; k < ls.length; ++k) {
            if (langid == ls[k].languageId) {
                return k;
            }
        }

        throw new IllegalArgumentException("Cannot find index corresponding to languageid " + langid);
    }

    /**
     * Finds the default language id for the current locale, or if not available 
     * will pick language 0 as the default language
     *
     * @return the default locale's language id, otherwise language id 0.
     */
    public static int getDefaultLanguageId() {
        final Locale loc = Locale.getDefault();

        // check if the default locale's language is an available localization
        for (Localizer l : getLocalizers()) {
            // Matches on language only, ignoring case and country. The lowest id among matches
            // wins because of the sort order.
            if (l != null && loc.getLanguage().equalsIgnoreCase(l.mLocale.getLanguage())) {
                return l.languageId;
            }
        }

        // use language_id 0 as default otherwise
        return DEFAULT_LANGUAGE_ID;
    }

    /**
     * Updates the default Locale for the system to match the default language id
     *
     * @param langid default language id
     */
    public static void setDefaultLanguageId(final int langid) {
        final int index = Localizer.getLanguageIndex(langid);

        // mLocalizers was filled by the getLanguageIndex call above.
        Locale.setDefault(Localizer.mLocalizers[index].getLocale());
    }

    public String getLanguage() {
        return mLanguage;
    }

    public int getLanguageId() {
        return languageId;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getI18nJar() {
        return i18nJar;
    }
    
    public String getFlag() {
        return mFlag;
    }

    @Override
    public String toString() {
        return mLanguage;
    }

    /**
     * Call this before the first getLocalizers call. Afterwards the cached list no longer reflects
     * these values.
     */
    public static void initLocalizer(ClassLoader c, String i18nmodulepath, String[] i18nmodulefilenames) {
        classLoader = c;
        i18nModulePath = i18nmodulepath;
        i18nModuleFilenames = i18nmodulefilenames;
    }
    
    /**
     * @param langid
     * @return true if the language id is supported
     */
    public static boolean isSupportedLanguageId(final int langid) {
        // Id 0 counts as supported even when no localizer carries it.
        if (langid == Localizer.DEFAULT_LANGUAGE_ID) {
            return true;
        }

        for (Localizer l : getLocalizers()) {
            if (l.getLanguageId() == langid) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Converts a language id to a language code, which is the two-letter xx
     * code that identifies a language.
     * @param langid
     * @return language code
     */
    public static String getLanguageCodeFromId(final int langid) {
        for (Localizer l : getLocalizers()) {
            if (l.getLanguageId() == langid) {
                // Only the language part is returned, so a pt_BR localizer gives "pt".
                return l.getLocale().getLanguage();
            }
        }
        throw new IllegalArgumentException("Langid not supported " + langid);
    }
}
