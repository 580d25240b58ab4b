/*
 * Thread that runs a given Runnable and carries its own interrupted flag.
 */
package com.pridara.tmain1;

class XThread extends Thread {
    boolean interrupted = false;
    
    public XThread(Runnable theTarget)
    {
        super(theTarget);
    }
    
}
