/*
 * An IllegalType that holds only a message, so catching IllegalType also catches it.
 */
package de.calrovio.simplecrypt.exceptions;

public class FileIsNotABMP extends IllegalType{
    
    private static final long serialVersionUID = -2409151207612437730L;
    
    public FileIsNotABMP(String _msg){
        super(_msg);
    }
    
}
