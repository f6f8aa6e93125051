package com.solroren.sw.print_forms.generator;

import java.util.Arrays;
import java.util.List;

public enum Directives {

    LANG("#LANG", "#LANG\\s+UA"),
    PORTRAIT("#PORTRAIT", ""),
    LANDSCAPE("#LANDSCAPE", "#LANDSCAPE"),
    STRETCH("#STRETCH", "#STRETCH\\s+\\{(.+)\\}"),
    ENDSTRETCH("#ENDSTRETCH", "#ENDSTRETCH"),
    /**
     * Group 1 is the text between the braces, group 3 the optional one- or two-digit number in
     * parentheses, e.g. "#SPLIT {Name} (12)" gives "12"; without the parentheses group 3 is null.
     */
    SPLIT("#SPLIT", "#SPLIT\\s+\\{\\s*(.+)\\s*\\}(\\s+\\((\\d{1,2})\\))?"),
    ENDSPLIT("#ENDSPLIT", "#ENDSPLIT"),
    ALIGN("#ALIGN", "#ALIGN"),
    DONTALIGN("#DONTALIGN", "#DONTALIGN"),
    /**
     * Group 1 holds the whole "$a=$b" list; pairs are separated by ';'.
     */
    ALIAS("#ALIAS", "#ALIAS\\s+((\\$.+=\\s*\\$.+;\\s*)*\\$.+=\\s*\\$.+)"), // #ALIAS $Data=$SRM;$SRM=$Users;$Users=$Table;
    /**
     * Each side of '=' matches exactly one character.
     */
    REPLACE("#REPLACE","#REPLACE\\s+((.\\s*=\\s*.\\s*;)*(\\s*.\\s*=\\s*.))"), //please exclude symbols ; =
    TABLE("#TABLE", "#TABLE"),
    ENDTABLE("#ENDTABLE", "#ENDTABLE"),
    HEADER("#HEADER", "//#HEADER"),
    MEDIATE_HEADER("#MEDIATE_HEADER", "#MEDIATE_HEADER\r\n|\r|\n"),
    BODY("#BODY", "#BODY"),
    N("#N", "$N_p_p"),
    ENDBODY("#ENDBODY", "ENDBODY"),
    SUMI("#SUMI", "#SUM"),
    SUMD("#SUMD", "#SUM"),
    SUMM("#SUMM", "#SUM"),
    IF("#IF", "#IF\\s+"),
    ENDIF("#ENDIF", "#ENDIF");

    /**
     * List of all directive names. Useful for searching for directives and getting them<br>
     * for containment with through \<list\>.indexOf() and then as parameters to methods of a particular case<br>
     * set of #??? directives.
     */
    public final static List<String> DIRECTIVES = Arrays.asList("#LANG", "#PORTRAIT", "#LANDSCAPE", "#STRETCH",
            "#ENDSTRETCH", "#ALIGN", "#DONTALIGN", "#ALIAS", "#REPLACE", "#TABLE", "#ENDTABLE", "#HEADER", "#MEDIATE_HEADER",
            "#BODY", "#ENDBODY", "#IF", "#ENDIF");

    private String name;
    private String pattern;

    Directives(String name, String pattern) {
        this.name = name;
        this.pattern = pattern;
    }

    public String getName() {
        return name;
    }

    public String getPattern() {
        return pattern;
    }
}
