/*
 * Exception type raised through the simplecrypt exception hierarchy, carrying only a message.
 */
package de.calrovio.simplecrypt.exceptions;

public class IllegalConversion extends SimplecryptException{
    
    private static final long serialVersionUID = -4805583314419585834L;
    
    public IllegalConversion(String _msg){
        super(_msg);
    }
    
}
