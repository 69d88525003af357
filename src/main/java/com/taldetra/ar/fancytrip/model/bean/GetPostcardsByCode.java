/*
 * Wraps getCodeToPostcard, whose data is a single LetterHistorys record rather than a list, with
 * an Object-typed error.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class GetPostcardsByCode {

    public getCodeToPostcard getCodeToPostcard;

    public class getCodeToPostcard {
        public Object error;
        public int errorCode;

        public LetterHistorys data;
        public boolean success;
    }

}
