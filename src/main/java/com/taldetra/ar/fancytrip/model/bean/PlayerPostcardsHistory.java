/*
 * Wraps getPlayerPostcards, carrying status fields and a list of LetterHistorys records.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class PlayerPostcardsHistory {

    public getPlayerPostcards getPlayerPostcards;

    public class getPlayerPostcards {
        public boolean success;
        public Object error;
        public int errorCode;

        public List<LetterHistorys> data;
    }

}
