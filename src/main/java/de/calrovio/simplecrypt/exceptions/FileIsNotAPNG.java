/*
 * An IllegalType that holds only a message, so catching IllegalType also catches it.
 */
package de.calrovio.simplecrypt.exceptions;

public class FileIsNotAPNG extends IllegalType{
    
    private static final long serialVersionUID = 6093391472268817515L;
    
    public FileIsNotAPNG(String _msg){
        super(_msg);
    }
    
}
