package text.classify;

/**
 * Character classes a text is switched over (see CharCaseSwitchMap).
 */
class PasswordPolicy {

    enum Table {
        UPPER, LOWER, MIXED, PUNCT, DIGIT
    }
}
