/*
 * Turns strings into a scrambled form and back by swapping single characters through two fixed
 * lookup tables. encryptString and decryptString run every char through encryptChar or
 * decryptChar. Output length always equals input length, and characters with no case (for example
 * quotes, '/', '<', '>', '|' or any non-ASCII char) pass through unchanged. The targets of
 * encryptChar all lie inside its own key set, and decryptChar has a matching case for each one. So
 * decryptString(encryptString(s)) gives back s, and the two tables must be edited together.
 */
package com.calvilor.pledgewhitelist;

public class Encrypter {

    public static char ENCRYPT_CONST = 'W';

    /**
     * Returns an empty string, never null, for both null and empty input, so callers cannot tell
     * the two apart from the result.
     */
    public static String encryptString(String decryptedString){
        if(decryptedString==null || decryptedString.length()==0){
            return new String();
        }

        // Each char is mapped once and independently, so surrogate halves and other unlisted chars
        // are copied as they are, and position i of the output comes from position i of the input.
        StringBuffer passwordBuffer = new StringBuffer();
        for(int i=0; i<decryptedString.length(); i++){
            passwordBuffer.append(encryptChar(decryptedString.charAt(i)));
        }
        return passwordBuffer.toString();
    }

    // Simple character substitution; characters not listed are kept unchanged
    private static char encryptChar(char decryptedChar){
        // Starting from the input char means any char without a case below is returned as it is.
        char encryptedValue = decryptedChar;
        switch(decryptedChar){
            // Lowercase letters go to digits or other lowercase letters. Example:
            // encryptString("ab") gives "91". The mapping runs only once per call, so '9' is not
            // mapped again to 'I' within the same call.
            case 'a':
                encryptedValue = '9';
                break;
            case 'b':
                encryptedValue = '1';
                break;
            case 'c':
                encryptedValue = '2';
                break;
            case 'd':
                encryptedValue = '3';
                break;
            case 'e':
                encryptedValue = '5';
                break;
            case 'f':
                encryptedValue = '4';
                break;
            case 'g':
                encryptedValue = '7';
                break;
            case 'h':
                encryptedValue = '6';
                break;
            case 'i':
                encryptedValue = '8';
                break;
            case 'j':
                encryptedValue = '0';
                break;
            case 'k':
                encryptedValue = 'a';
                break;
            case 'l':
                encryptedValue = 'c';
                break;
            case 'm':
                encryptedValue = 'd';
                break;
            case 'n':
                encryptedValue = 'e';
                break;
            case 'o':
                encryptedValue = 'u';
                break;
            case 'p':
                encryptedValue = 'i';
                break;
            case 'q':
                encryptedValue = 'j';
                break;
            case 'r':
                encryptedValue = 'l';
                break;
            case 's':
                encryptedValue = 'm';
                break;
            case 't':
                encryptedValue = 'p';
                break;
            case 'u':
                encryptedValue = 'o';
                break;
            case 'v':
                encryptedValue = 'r';
                break;
            case 'w':
                encryptedValue = 'q';
                break;
            case 'x':
                encryptedValue = 's';
                break;
            case 'y':
                encryptedValue = 't';
                break;
            case 'z':
                encryptedValue = 'v';
                break;
            // These four take the lowercase letters h, k, w and x, which no lowercase letter maps
            // to. That way no two inputs share an output and decryptChar can undo each one.
            case '{':
                encryptedValue = 'h';
                break;
            case '}':
                encryptedValue = 'k';
                break;
            case '~':
                encryptedValue = 'w';
                break;
            case '`':
                encryptedValue = 'x';
                break;
            // Maps space to itself, the same result the default would give.
            case ' ':
                encryptedValue = ' ';
                break;
            // Uppercase letters all become punctuation. Example: 'A' becomes '!', and '!' itself
            // is handled further down.
            case 'A':
                encryptedValue = '!';
                break;
            case 'B':
                encryptedValue = '@';
                break;
            case 'C':
                encryptedValue = '#';
                break;
            case 'D':
                encryptedValue = '$';
                break;
            case 'E':
                encryptedValue = '%';
                break;
            case 'F':
                encryptedValue = '^';
                break;
            case 'G':
                encryptedValue = '&';
                break;
            case 'H':
                encryptedValue = '*';
                break;
            case 'I':
                encryptedValue = '(';
                break;
            case 'J':
                encryptedValue = ')';
                break;
            case 'K':
                encryptedValue = '_';
                break;
            case 'L':
                encryptedValue = '+';
                break;
            case 'M':
                encryptedValue = '-';
                break;
            case 'N':
                encryptedValue = '=';
                break;
            case 'O':
                encryptedValue = ':';
                break;
            case 'P':
                encryptedValue = ';';
                break;
            case 'Q':
                encryptedValue = '[';
                break;
            case 'R':
                encryptedValue = ']';
                break;
            case 'S':
                encryptedValue = '\\';
                break;
            case 'T':
                encryptedValue = '{';
                break;
            case 'U':
                encryptedValue = '}';
                break;
            case 'V':
                encryptedValue = ',';
                break;
            case 'W':
                encryptedValue = '.';
                break;
            case 'X':
                encryptedValue = '?';
                break;
            case 'Y':
                encryptedValue = '~';
                break;
            case 'Z':
                encryptedValue = '`';
                break;
            // Punctuation moves to uppercase letters, the range freed by the uppercase cases
            // above, so every target is still used by exactly one source.
            case '!':
                encryptedValue = 'A';
                break;
            case '#':
                encryptedValue = 'C';
                break;
            case '$':
                encryptedValue = 'E';
                break;
            case '%':
                encryptedValue = 'F';
                break;
            case '&':
                encryptedValue = 'H';
                break;
            case '(':
                encryptedValue = 'K';
                break;
            case ')':
                encryptedValue = 'L';
                break;
            case '*':
                encryptedValue = 'J';
                break;
            case '+':
                encryptedValue = 'O';
                break;
            // ',' and '.' land on lowercase n and z, which no letter case maps to. ';', '?', '['
            // and ']' below do the same with b, y, f and g.
            case ',':
                encryptedValue = 'n';
                break;
            case '-':
                encryptedValue = 'T';
                break;
            case '.':
                encryptedValue = 'z';
                break;
            // Digits are both sources and targets: 'a' becomes '9' above, while '9' becomes 'I'
            // here. Because each char is swapped once, encrypting an already encrypted string does
            // not restore it.
            case '0':
                encryptedValue = 'D';
                break;
            case '1':
                encryptedValue = 'S';
                break;
            case '2':
                encryptedValue = 'X';
                break;
            case '3':
                encryptedValue = 'W';
                break;
            case '4':
                encryptedValue = 'M';
                break;
            case '5':
                encryptedValue = 'P';
                break;
            case '6':
                encryptedValue = 'Z';
                break;
            case '7':
                encryptedValue = 'R';
                break;
            case '8':
                encryptedValue = 'Q';
                break;
            case '9':
                encryptedValue = 'I';
                break;
            case ':':
                encryptedValue = 'V';
                break;
            case ';':
                encryptedValue = 'b';
                break;
            case '=':
                encryptedValue = 'U';
                break;
            case '?':
                encryptedValue = 'y';
                break;
            case '@':
                encryptedValue = 'B';
                break;
            case '[':
                encryptedValue = 'f';
                break;
            case '\\':
                encryptedValue = 'Y';
                break;
            case ']':
                encryptedValue = 'g';
                break;
            case '^':
                encryptedValue = 'G';
                break;
            case '_':
                encryptedValue = 'N';
                break;


        }
       // Chars not matched by any case reach here unchanged from the initial assignment.
       return encryptedValue;
    }

    /**
     * Same empty-string result for null or empty input as encryptString, and the same
     * one-char-per-char loop through decryptChar.
     */
    public static String decryptString(String encryptedString){
        if(encryptedString==null || encryptedString.length()==0){
            return new String();
        }

        StringBuffer passwordBuffer = new StringBuffer();
        for(int i=0; i<encryptedString.length(); i++){
            passwordBuffer.append(decryptChar(encryptedString.charAt(i)));
        }
        return passwordBuffer.toString();
    }

    /**
     * Differs from decryptString only for null, which stays null here; an empty string still
     * yields an empty string through the loop.
     */
    public static String decryptStringDefaultNull(String encryptedString){
        if(encryptedString==null){
            return null;
        }

        StringBuffer decryptedString = new StringBuffer();
        for(int i=0; i<encryptedString.length(); i++){
            decryptedString.append(decryptChar(encryptedString.charAt(i)));
        }
        return decryptedString.toString();
    }

    // Reverses the substitution done by encryptChar
    private static char decryptChar(char encryptedChar){
        // Unmatched chars fall through unchanged, which matches encryptChar leaving the same chars
        // untouched.
        char decryptedValue = encryptedChar;
        switch(encryptedChar){
            // Digits and lowercase letters go back to lowercase letters. Example: "91" decodes to
            // "ab", undoing the encryptString example.
            case '9':
                decryptedValue = 'a';
                break;
            case '1':
                decryptedValue = 'b';
                break;
            case '2':
                decryptedValue = 'c';
                break;
            case '3':
                decryptedValue = 'd';
                break;
            case '5':
                decryptedValue = 'e';
                break;
            case '4':
                decryptedValue = 'f';
                break;
            case '7':
                decryptedValue = 'g';
                break;
            case '6':
                decryptedValue = 'h';
                break;
            case '8':
                decryptedValue = 'i';
                break;
            case '0':
                decryptedValue = 'j';
                break;
            case 'a':
                decryptedValue = 'k';
                break;
            case 'c':
                decryptedValue = 'l';
                break;
            case 'd':
                decryptedValue = 'm';
                break;
            case 'e':
                decryptedValue = 'n';
                break;
            case 'u':
                decryptedValue = 'o';
                break;
            case 'i':
                decryptedValue = 'p';
                break;
            case 'j':
                decryptedValue = 'q';
                break;
            case 'l':
                decryptedValue = 'r';
                break;
            case 'm':
                decryptedValue = 's';
                break;
            case 'p':
                decryptedValue = 't';
                break;
            case 'o':
                decryptedValue = 'u';
                break;
            case 'r':
                decryptedValue = 'v';
                break;
            case 'q':
                decryptedValue = 'w';
                break;
            case 's':
                decryptedValue = 'x';
                break;
            case 't':
                decryptedValue = 'y';
                break;
            case 'v':
                decryptedValue = 'z';
                break;
            // These undo the four cases that sent '{', '}', '~' and '`' to h, k, w and x.
            case 'h':
                decryptedValue = '{';
                break;
            case 'k':
                decryptedValue = '}';
                break;
            case 'w':
                decryptedValue = '~';
                break;
            case 'x':
                decryptedValue = '`';
                break;
            // Punctuation returns to uppercase letters, reversing the uppercase block of
            // encryptChar.
            case '!':
                decryptedValue = 'A';
                break;
            case '@':
                decryptedValue = 'B';
                break;
            case '#':
                decryptedValue = 'C';
                break;
            case '$':
                decryptedValue = 'D';
                break;
            case '%':
                decryptedValue = 'E';
                break;
            case '^':
                decryptedValue = 'F';
                break;
            case '&':
                decryptedValue = 'G';
                break;
            case '*':
                decryptedValue = 'H';
                break;
            case '(':
                decryptedValue = 'I';
                break;
            case ')':
                decryptedValue = 'J';
                break;
            case '_':
                decryptedValue = 'K';
                break;
            case '+':
                decryptedValue = 'L';
                break;
            case '-':
                decryptedValue = 'M';
                break;
            case '=':
                decryptedValue = 'N';
                break;
            case ':':
                decryptedValue = 'O';
                break;
            case ';':
                decryptedValue = 'P';
                break;
            case '[':
                decryptedValue = 'Q';
                break;
            case ']':
                decryptedValue = 'R';
                break;
            case '\\':
                decryptedValue = 'S';
                break;
            case '{':
                decryptedValue = 'T';
                break;
            case '}':
                decryptedValue = 'U';
                break;
            case ',':
                decryptedValue = 'V';
                break;
            case '.':
                decryptedValue = 'W';
                break;
            case '?':
                decryptedValue = 'X';
                break;
            case '~':
                decryptedValue = 'Y';
                break;
            case '`':
                decryptedValue = 'Z';
                break;
            // Uppercase letters go back to punctuation or digits. Example: 'D' gives '0' and 'I'
            // gives '9', because encryptChar sent those digits there.
            case 'A':
                decryptedValue = '!';
                break;
            case 'B':
                decryptedValue = '@';
                break;
            case 'C':
                decryptedValue = '#';
                break;
            case 'D':
                decryptedValue = '0';
                break;
            case 'E':
                decryptedValue = '$';
                break;
            case 'F':
                decryptedValue = '%';
                break;
            case 'G':
                decryptedValue = '^';
                break;
            case 'H':
                decryptedValue = '&';
                break;
            case 'I':
                decryptedValue = '9';
                break;
            case 'J':
                decryptedValue = '*';
                break;
            case 'K':
                decryptedValue = '(';
                break;
            case 'L':
                decryptedValue = ')';
                break;
            case 'M':
                decryptedValue = '4';
                break;
            case 'N':
                decryptedValue = '_';
                break;
            case 'O':
                decryptedValue = '+';
                break;
            case 'P':
                decryptedValue = '5';
                break;
            case 'Q':
                decryptedValue = '8';
                break;
            case 'R':
                decryptedValue = '7';
                break;
            case 'S':
                decryptedValue = '1';
                break;
            case 'T':
                decryptedValue = '-';
                break;
            case 'U':
                decryptedValue = '=';
                break;
            case 'V':
                decryptedValue = ':';
                break;
            case 'W':
                decryptedValue = '3';
                break;
            case 'X':
                decryptedValue = '2';
                break;
            case 'Y':
                decryptedValue = '\\';
                break;
            case 'Z':
                decryptedValue = '6';
                break;
            // Reverses the cases that put ';', '[', ']', ',', '?' and '.' onto otherwise unused
            // lowercase letters.
            case 'b':
                decryptedValue = ';';
                break;
            case 'f':
                decryptedValue = '[';
                break;
            case 'g':
                decryptedValue = ']';
                break;
            case 'n':
                decryptedValue = ',';
                break;
            case 'y':
                decryptedValue = '?';
                break;
            case 'z':
                decryptedValue = '.';
                break;


        }
        // Chars with no case come back unchanged, so text never produced by encryptString still
        // decodes without error.
        return decryptedValue;
    }

}
