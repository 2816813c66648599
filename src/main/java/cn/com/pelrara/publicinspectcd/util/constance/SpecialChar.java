/*
 * Pairs each character that must be masked in data with a placeholder token.
 */
package cn.com.pelrara.publicinspectcd.util.constance;

/**
 * 数据中代替特殊字符的标记,toString()为"*#pelrara_N#*";getChar()为被代替的字符.
 * 服务端使用同一张对照表.
 */
public enum SpecialChar {
    Pelrara_1('<'),
    Pelrara_2('>'),
    Pelrara_3('&'),
    Pelrara_4('\''),
    Pelrara_5('"'),
    Pelrara_6(';'),
    Pelrara_7(','),
    Pelrara_8('('),
    Pelrara_9(')');

    private final char ch;

    SpecialChar(char ch) {
        this.ch = ch;
    }

    public char getChar() {
        return ch;
    }

    public String toString() {
        // The number is the ordinal plus one, so Pelrara_1 gives "*#pelrara_1#*". Reordering or
        // inserting constants changes the tokens.
        return "*#pelrara_" + (ordinal() + 1) + "#*";
    }
}
