/*
 * Represents one push-notification subscription, identified by its MpnKey, and forwards status
 * checks, deactivation and changes to the LSClient's ServerManager. If the server answers any of
 * these three calls with error code 45 or 46, the object is marked deactivated and removed from
 * the client's cache. deactivate does the same on success. Once deactivated, each operation throws
 * SubscrException before contacting the server. A PhaseException from the manager becomes a
 * SubscrException, and MpnInfo is cloned on the way in and out.
 */
package com.soldanor.ls_client;

import com.soldanor.ls_client.mpn.MpnInfo;
import com.soldanor.ls_client.mpn.MpnKey;
import com.soldanor.ls_client.mpn.MpnStatusInfo;
import com.soldanor.ls_client.mpn.MpnSubscription;

class MpnSubscriptionImpl implements MpnSubscription {
    private final MpnKey mpnKey;
    private MpnInfo mpnInfo;
    private LSClient client;
    private boolean deactivated;
    
    MpnSubscriptionImpl(MpnKey mpnKey, MpnInfo mpnInfo) {
        this.mpnKey = mpnKey;
        this.mpnInfo = mpnInfo;
        this.deactivated = false;
    }
    
    /**
     * Must be set before checkStatus, deactivate or modify, which dereference the client to reach
     * its ServerManager.
     */
    void setClient(LSClient client) {
        this.client = client;
    }
    
    
    void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

    /**
     * Keeps a clone rather than the caller's object.
     */
    void setMpnInfo(MpnInfo mpnInfo) {
        this.mpnInfo = (MpnInfo) mpnInfo.clone();
    }

    @Override
    public MpnStatusInfo checkStatus() throws SubscrException, PushServerException, PushUserException, PushConnException {
        
        if (deactivated) {
            throw new SubscrException("MPN subscription has been deactivated");
        }
        
        ServerManager manager = client.getConnManager();
        
        try {
        
            return manager.inquireMpnStatus(mpnKey, true);
        
        } catch (PushUserException e) {
            
            // Both codes are taken as the remote subscription being gone; the exception is still
            // rethrown after the local cleanup.
            if (e.getErrorCode() == 45 || e.getErrorCode() == 46) {
                // Remote subscription no more exist, so we can drop it
                client.removeCachedMpnSubscription(mpnKey);
                synchronized (this) {
                    setDeactivated(true);
                }
            }
            
            throw e;
            
        } catch (PhaseException e) {
            throw new SubscrException("Connection closed");
        }
    
    }

    @Override
    public void deactivate() throws SubscrException, PushServerException, PushUserException, PushConnException {
        
        if (deactivated) {
            throw new SubscrException("MPN subscription has already been deactivated");
        }
        
        ServerManager manager = client.getConnManager();
        
        try {
            
            // The cache entry is dropped only after this server call returns normally.
            manager.deactivateMpn(mpnKey, true);
            
            // Remote subscription is deleted, so drop it
            client.removeCachedMpnSubscription(mpnKey);
            
            synchronized (this) {
                setDeactivated(true);
            }
            
        } catch (PushUserException e) {
            
            if (e.getErrorCode() == 45 || e.getErrorCode() == 46) {
                // Remote subscription no more exist, so we can drop it
                client.removeCachedMpnSubscription(mpnKey);
                synchronized (this) {
                    setDeactivated(true);
                }
            }
            
            throw e;
            
        } catch (PhaseException e) {
            throw new SubscrException("Connection closed");
        }
    }
    
    @Override
    public LSClient getClient() {
        return this.client;
    }

    @Override
    public MpnInfo getMpnInfo() {
        return (MpnInfo) this.mpnInfo.clone();
    }
    
    @Override
    public MpnKey getMpnKey() {
        return this.mpnKey;
    }

    @Override
    public boolean isDeactivated() {
        return deactivated;
    }
    
    @Override
    public void modify(MpnInfo newInfo) throws SubscrException, PushServerException, PushUserException, PushConnException {
        
        if (deactivated) {
            throw new SubscrException("MPN subscription has been deactivated");
        }
        
        // Validation and adapter defaulting work on a clone of the caller's MpnInfo.
        newInfo = (MpnInfo) newInfo.clone();
        
        // Checks run in order and the first failing one sets the message: table info present, no
        // unfiltered dispatch, no snapshot, no selector, and mode MERGE or DISTINCT.
        if (newInfo.getTableInfo() == null) {
            throw new SubscrException("The tableInfo parameter must be set to activate push notifications");
        } else {
            
            if (newInfo.getTableInfo().isUnfilteredDispatching()) {
                throw new SubscrException("Unfiltered dispatch is not supported for push notifications");
            }
            if (newInfo.getTableInfo().isSnapshot() || newInfo.getTableInfo().getDistinctSnapshotLength() != 0) {
                throw new SubscrException("Snapshot is not supported for push notifications");
            }
            if (newInfo.getTableInfo().getSelector() != null) {
                throw new SubscrException("Selector is not supported for push notifications");
            }
            if (newInfo.getTableInfo().getMode() == null) {
                throw new SubscrException("Only Merge and Distinct modes are supported for push notifications");
            } else if (!(newInfo.getTableInfo().getMode().equals("MERGE") || newInfo.getTableInfo().getMode().equals("DISTINCT"))) {
                throw new SubscrException("Only Merge and Distinct modes are supported for push notifications");
            }
            
        }
    
        ServerManager manager = client.getConnManager();
        ConnectionInfo connInfo = manager.getConnInfo();
        
        SimpleTableInfo ti = newInfo.getTableInfo();
        
        // A missing adapter set falls back to the connection's, then to "DEFAULT" when the
        // connection has none.
        if (ti.getAdapterSet() == null) {
            ti.setAdapterSet(connInfo.adapter);
            
            if (ti.getAdapterSet() == null) {
                ti.setAdapterSet("DEFAULT");
            }
            
            newInfo.setTableInfo(ti);
        }
        

        // Must be the same of the previous subscription
        // AND must be the same of the current connection
        if (!newInfo.getTableInfo().getAdapterSet().equals(mpnInfo.getTableInfo().getAdapterSet())
                || ((!newInfo.getTableInfo().getAdapterSet().equals("DEFAULT") || connInfo.adapter != null) 
                && !newInfo.getTableInfo().getAdapterSet().equals(connInfo.adapter))) {

            // Reached when the new adapter set differs from the original one, or differs from the
            // connection's unless it is "DEFAULT" with no connection adapter. Example: new "X",
            // original "X", connection null fails; new "DEFAULT", original "DEFAULT", connection
            // null passes.
            throw new SubscrException("Invalid adapter set specified: '" +  newInfo.getTableInfo().getAdapterSet() + "', " +
                    "must be the same of the original MPN subscription AND the same of the current connection");
            
        }
        
        
        try {
            
            // The stored info is replaced only after the server accepts the change.
            manager.modifyMpn(mpnKey, newInfo, true);
            
            // Update the mpn subscription data
            synchronized(this) {
                setMpnInfo(newInfo);   
            }
            
        } catch (PushUserException e) {
            
            if (e.getErrorCode() == 45 || e.getErrorCode() == 46) {
                // Remote subscription does not exist anymore, so drop it
                client.removeCachedMpnSubscription(mpnKey);
                synchronized (this) {
                    setDeactivated(true);
                }
            } 
            
            throw e;
            
        } catch (PhaseException e) {
            throw new SubscrException("Connection closed");
        }
        
    }
    
    
}
