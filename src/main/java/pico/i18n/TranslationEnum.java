package pico.i18n;

/**
 * The translation enum
 */
public interface TranslationEnum {
    
    /**
     * @return returns a non localized (native) string
     */
    public String getNative();
}
