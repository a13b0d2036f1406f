package rom;

/**
 * The phone maker's system build, as far as MainActivity's audio routing tells them apart.
 */
public enum RomType {
    MIUI,
    EMUI,
    FuntouchOS,
    ColorOS,
    Flyme,
    OneUI,
    /**
     * The fallback when neither a property nor the maker name matches.
     */
    Other
}
