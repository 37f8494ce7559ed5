/*
 * Supplies the language codes that callers map to Russian content. The list is built on the first
 * call and the same instance is returned afterwards, so any change a caller makes is seen by every
 * later caller.
 */
package com.TalvaTec.magic;

import java.util.ArrayList;

public class Utils {


    private static ArrayList<String> ruLangList;

    public static ArrayList<String> getRuLangArrayList() {
        if (ruLangList == null) {
            ruLangList = new ArrayList<>();
            ruLangList.add("az");//Azerbaijani
            ruLangList.add("hy");//Armenian
            ruLangList.add("be");//Belarusian
            ruLangList.add("kk");//Kazakh
            ruLangList.add("ky");//Kyrgyz
            ruLangList.add("ru");//Russian
            ruLangList.add("tg");//Tajik
            ruLangList.add("tk");//Turkmen
            ruLangList.add("uz");//Uzbek
            ruLangList.add("uk");//Ukrainian
            ruLangList.add("ka");//Georgian
            ruLangList.add("ab");//Abkhaz
        }
        return ruLangList;
    }
}
