/*
 * Wraps the setPlayerPostcards result: status fields and a String data value.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class PublishLetterRequest {

    public LetterRequest setPlayerPostcards;

    public class LetterRequest {
        public Object error;
        public int errorCode;
        public boolean success;
        public String data;

    }


}
