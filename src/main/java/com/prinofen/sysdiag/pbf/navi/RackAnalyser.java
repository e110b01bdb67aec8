package com.prinofen.sysdiag.pbf.navi;

import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.xbf.ModuleKey;
import com.prinofen.factorycast.comm.xbf.PremiumIOInterface;
import com.prinofen.factorycast.comm.xbf.StatusModule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Polls every slot of one rack on a background thread. It fires "Update Module" whenever a slot's
 * status changes.
 */
public class RackAnalyser implements Runnable
{
	private PremiumIOInterface		server;
	private ClientHandlerInterface	clientHandler;
	private short					rack;
	private int 					slotMaxNb;
	private StatusModule[]			oldImages;

	private Thread					engine	= null;
	private volatile boolean		fSuspended	= false;
	private volatile boolean		isLoading = false;

	PropertyChangeSupport boundSupport = new PropertyChangeSupport(this);

	public RackAnalyser(ClientHandlerInterface clientHandler, short rackId, int slotMaxNb)
	{
		this.clientHandler = clientHandler;
		rack = rackId;
		this.slotMaxNb = slotMaxNb;
		// One cached status per slot. Slot arguments must lie in 0 to slotMaxNb - 1.
		this.oldImages = new StatusModule[slotMaxNb];
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) 
	{
		boundSupport.addPropertyChangeListener(listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) 
	{
		boundSupport.removePropertyChangeListener(listener);
	}

	private void firePropertyChange(String propertyName, Object oldValue, Object newValue) 
	{
		boundSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	public synchronized void setRack(short rack)
	{
		this.rack = rack;
		// Clearing the cache makes the next pass report every occupied slot of the new rack as
		// newly present.
		cleanRack();
	}

	synchronized public boolean isRunning()
	{
		return (engine == null) ? false : (engine.isAlive() && !engine.isInterrupted());
	}

	/**
	 * The present module is preferred over the configured one. Returns null when the slot has no
	 * valid cached status.
	 */
	synchronized public ModuleKey getModuleIdent(int slot)
	{
		// By default, return present information
		// Then if no present module, return configured one
		if(oldImages[slot] == null)
			return null;
		if(!oldImages[slot].containsValidData())
			return null;
		
		if(oldImages[slot].isPresent())
		{
			return oldImages[slot].getPresentModuleIdent();
		}
		else if(oldImages[slot].isConfigured())
		{
			return oldImages[slot].getConfiguredModuleIdent();
		}
		else
			return null;
	}

	private void cleanRack()
	{
		if(oldImages == null) return;
		
		synchronized(oldImages)
		{
			for(int i = 0; i < oldImages.length; i++)
			{
				oldImages[i] = null;
			}
		}
	}

	public void run()
	{
		System.out.println("Rack Analyser Run");
		StatusModule image;
		// The loop ends once destroy() clears engine, checked once per pass.
		while(engine != null)
		{
			try
			{
				// The pause is taken outside the lock, so the synchronized methods can get in
				// between passes.
				Thread.sleep(10);
				synchronized (this)// Attempt to get the right to execute as the lock owner
				{
					while (fSuspended && engine != null)// Test if the thread must be put to sleep
					{
						// Woken by notify() in startAnalyse() or destroy().
						this.wait();// Waiting for the end of the lock
					}

					if(!fSuspended)	//to deal with the stop() during the getStatusModule()
					{
						isLoading = true;

						for(short slot = 0; slot < slotMaxNb; slot++)
						{
							try
							{
								image = server.getStatusModule(rack, slot);
							}
							catch(Exception e)
							{
								image = null;
							}

							if(image == null)
							{
								// A slot that has just emptied is reported with a blank status
								// carrying only its slot number.
								if(oldImages[slot] != null)
								{
									image = new StatusModule();
									image.setSlot(slot);
									firePropertyChange("Update Module", null, image);
									image = null;
								}
							}
							else
							{
								// First appearance of a module: the old value is null.
								if(oldImages[slot] == null)
								{
									image.setSlot(slot);
									firePropertyChange("Update Module", null, image);
								}
								else
								{
									// An unchanged status fires nothing.
									if(!image.equals(oldImages[slot]))
									{
										image.setSlot(slot);
										firePropertyChange("Update Module", oldImages[slot], image);
									}
								}
							}
							// Stored even when null, so the next pass compares against this scan.
							oldImages[slot] = image;
						}

						isLoading = false;
					}
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}

	synchronized void startAnalyse()
	{
		System.out.println("Rack Analyser : startAnalyse");
		try{
			// On failure no thread is started and the suspension state is left as it was.
			server =
				(PremiumIOInterface)clientHandler.getExtension(PremiumIOInterface.class);
		}catch(Exception exc){
			exc.printStackTrace();
			return;
		}
		if(engine == null)
		{
			engine = new Thread(this, "RackAnalyzer");
			// Only one scan thread is ever created. Later calls just resume it.
			engine.start();
		}
		else
		{
			fSuspended = false;
		}
		// Wakes the scan thread if it is waiting while suspended.
		notify();
	}

	synchronized void stopAnalyse()
	{// Wait for the current scan to end before suspending
		System.err.println("StopAnalyse()");
		while(isLoading)
		{
			try{Thread.sleep(10);}
			catch(InterruptedException e){e.printStackTrace(); }
		}
		// Takes effect at the next pass. The thread then waits until startAnalyse().
		fSuspended = true;
	}

	synchronized void destroy()
	{
		if(engine != null)
		{
			try
			{
				// The thread is woken if suspended; it stops when the loop next checks engine.
				engine = null;
				notify();
			}
			catch(Exception e)
			{
				System.out.println("Exception when destroying RackAnalyser : " + e);
			}
		}
	}
}
