/*
 * A SimplecryptException holding only a message, parent of FileIsNotABMP and FileIsNotAPNG.
 */
package de.calrovio.simplecrypt.exceptions;

public class IllegalType extends SimplecryptException{
    
    private static final long serialVersionUID = 7305932571496150184L;
    
    public IllegalType(String _msg){
        super(_msg);
    }
    
}
