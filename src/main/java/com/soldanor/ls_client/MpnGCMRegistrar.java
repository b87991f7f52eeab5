/*
 * Keeps one process-wide registrar that gets a Google Cloud Messaging registration ID on a
 * background executor. It stores the ID with the app version code in the app's SharedPreferences
 * and reports each outcome to the registered listeners. When a fresh ID differs from the stored
 * one, it records the old ID, raises a pending-change flag and queues a change task for every
 * connected MpnClient; clients added later queue the same task. All fields are read and written
 * under this object's lock, and listener callbacks run on the executor thread while that lock is
 * held.
 */
package com.soldanor.ls_client;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.soldanor.ls_client.mpn.MpnRegistrationException;
import com.soldanor.ls_client.mpn.MpnRegistrationIdChangeInfo;
import com.soldanor.ls_client.mpn.MpnRegistrationIdStatus;
import com.soldanor.ls_client.mpn.MpnRegistrationListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("javadoc")
class MpnGCMRegistrar implements MpnRegistrar {
    /**
     * Preference keys for the stored registration ID and the version code it was obtained under;
     * the preference file is named after the package.
     */
    private static final String PREFS_APP_VERSION = "LS_app_version";
    private static final String PREFS_REG_ID = "LS_registration_id";
    
    private static MpnGCMRegistrar __registrar = null;
    
    /**
     * Lazily creates the singleton; the class lock keeps two threads from creating two instances.
     */
    public static synchronized MpnGCMRegistrar getInstance() {
        if (__registrar == null) {
            __registrar = new MpnGCMRegistrar();
        }
        return __registrar;
    }

    private String _packageName;
    private String _registrationId;
    private String _previousRegistrationId;
    private boolean _pendingRegistrationIdChange;
    private final ExecutorService _executor = ServerManager.createSingleThreadExecutor("Device Registration Thread");
    private final Set<MpnRegistrationListener> _listeners = new HashSet<MpnRegistrationListener>();
    private final Set<MpnClient> _connectedClients = new HashSet<MpnClient>();
    
    private static Logger mpnLogger = Logger.getLogger("com.soldanor.ls_client.mpn");
    
    private MpnGCMRegistrar() {
    }
    
    /**
     * Queues a change check, so a client that connects after the ID changed still switches to the
     * new ID.
     */
    @Override
    public synchronized void addConnectedClient(MpnClient client) {
        this._connectedClients.add(client);
        changeRegistrationIdIfNeeded(client);
    }

    @Override
    public synchronized void addListener(MpnRegistrationListener listener) {
        this._listeners.add(listener);
    }

    /**
     * Runs on the executor. It returns at once unless a change is pending, then calls the client
     * outside the lock so the server round trip does not block the synchronized getters.
     */
    void changeRegistrationIdIfNeeded(final MpnClient client) {
        this._executor.execute(new Runnable() {
           @Override
           public void run() {
               try {
                
                   synchronized (MpnGCMRegistrar.this) {
                       if (!_pendingRegistrationIdChange) {
                           // Nothing to do, just get out                       
                           return;
                       }                       
                   }

                   // Do it
                    MpnRegistrationIdChangeInfo info = client.changeMpnRegistrationId();
                    
                    // The first client whose change succeeds clears the flag, so change tasks for
                    // other clients that run afterwards return without calling them.
                    synchronized (MpnGCMRegistrar.this) {
                        _previousRegistrationId = null;
                        _pendingRegistrationIdChange = false;
                       
                        for(MpnRegistrationListener listener : _listeners) {
                            listener.registrationIdChangeSucceeded(info);
                        }
    
                    }
                    
                } catch (PushUserException e) {
                    
                    mpnLogger.log(Level.FINER, "Registration ID change failed", e);
                    
                    // A PushUserException also clears the pending state and previous ID, so later
                    // tasks for this ID return early.
                    synchronized (MpnGCMRegistrar.this) {
                        _previousRegistrationId = null;
                        _pendingRegistrationIdChange = false;
                        
                        for(MpnRegistrationListener listener : _listeners) {
                            listener.registrationIdChangeFailed(e);
                        }    
                        
                    }
                    
                } catch (Exception e) {
                    
                    mpnLogger.log(Level.FINER, "Registration ID change failed", e);
                    
                    // Any other failure leaves the flag and previous ID set, so a later
                    // addConnectedClient can try the change again.
                    synchronized (MpnGCMRegistrar.this) {
                        for(MpnRegistrationListener listener : _listeners) {
                            listener.registrationIdChangeFailed(e);
                        }         
                    }
                    
                }
           } 
        });
    }
    
    @Override
    public synchronized String getPackageName() {
        return _packageName;
    }
    
    @Override
    public synchronized String getPreviousRegistrationId() {
        return _previousRegistrationId;
    }

    @Override
    public synchronized String getRegistrationId() {
        return _registrationId;
    }

    @Override
    public synchronized boolean isPendingRegistrationIdChange() {
        return _pendingRegistrationIdChange;
    }

    /**
     * Only the Play Services check runs on the caller's thread and can throw; everything else
     * happens on the executor and is reported through listeners.
     */
    void register(final Context appContext, 
                final String projectId) throws MpnRegistrationException {
        
        // Check Google Play Services
        int googleServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext);
        if (googleServicesAvailable != ConnectionResult.SUCCESS) {
            mpnLogger.finer("Google Play Services not avialable, result code: " + googleServicesAvailable);
            throw new MpnRegistrationException("Google Play Services Not Available", googleServicesAvailable);
        }   
        
        
        this._executor.execute(new Runnable() {
           @Override
           public void run() {
               try {
                   String packageName = appContext.getPackageName();
                   int version = appContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                   SharedPreferences prefs = appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    
                   // Check for previous registration 
                   String existingRegId = prefs.getString(PREFS_REG_ID, "");
                   // An empty string, the default here, means no ID has been stored yet.
                   if (existingRegId.length() > 0) {
                       // A previous registration exists, check version            
                       int prevVersion = prefs.getInt(PREFS_APP_VERSION, /* Impossible default version , needs update */ Integer.MIN_VALUE);
                       // A stored ID is reused only when the current version code is not greater
                       // than the stored one; with no stored version, the minimum-int default
                       // forces a new registration.
                       if (version > prevVersion) {
                           // New version, need to register again
                           mpnLogger.finer("App version differs, new registration is needed");                           
                       } else {
                           synchronized (MpnGCMRegistrar.this) {
                               // On same version, use the existing registration
                               MpnGCMRegistrar.this._packageName = packageName;
                               MpnGCMRegistrar.this._registrationId = existingRegId;
                               MpnGCMRegistrar.this._previousRegistrationId = null;
                               MpnGCMRegistrar.this._pendingRegistrationIdChange = false;
                               
                               for(MpnRegistrationListener listener : _listeners) {
                                   listener.registrationSucceeded(existingRegId, MpnRegistrationIdStatus.NotChanged);
                               }         
                               // Returning here skips the network registration entirely.
                               return;                   
                           }
                       }                       
                   } else {
                       
                       // No previous registration
                       mpnLogger.finer("No previous registration found");
                   }
    
                   // We need a new registration
                   mpnLogger.finer("Registering on Google Cloud Messaging...");
                   GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
                   // A blocking network call, run on the executor thread.
                   String registrationId = gcm.register(projectId);
                   mpnLogger.finer("Registration ID obtained, storing...");
                   
                   // Store the new registration ID
                   SharedPreferences.Editor editor = prefs.edit();
                   editor.putString(PREFS_REG_ID, registrationId);
                   editor.putInt(PREFS_APP_VERSION, version);
                   // Commit, not apply: the data is written synchronously
                   editor.commit();
                   mpnLogger.finer("Registration ID stored");
                   
                   // Give a result out
                   synchronized (MpnGCMRegistrar.this) {
                       
                       MpnGCMRegistrar.this._packageName = packageName;
                       MpnGCMRegistrar.this._registrationId = registrationId;
                       // Example: an empty stored ID gives FirstUse, a stored ID equal to the new
                       // one gives NotChanged, and any other stored ID gives Changed.
                       MpnRegistrationIdStatus status = MpnRegistrationIdStatus.FirstUse;
                       if (existingRegId.length() > 0) {
                           if (registrationId.equals(existingRegId)) {
                               // Same
                               status = MpnRegistrationIdStatus.NotChanged;
                           } else {
                               // New
                               status = MpnRegistrationIdStatus.Changed;
                           }
                       } 
                       
                       // The queued change tasks cannot test the flag until this block releases
                       // the lock, and by then the flag is already set.
                       if (status == MpnRegistrationIdStatus.Changed) {
                           MpnGCMRegistrar.this._previousRegistrationId = existingRegId;
                           MpnGCMRegistrar.this._pendingRegistrationIdChange = true;
                           
                           // Change on connections (if needed)
                           for(MpnClient client : _connectedClients) {
                               changeRegistrationIdIfNeeded(client);
                           }
                           
                           
                       } else { 
                           MpnGCMRegistrar.this._previousRegistrationId = null;
                           MpnGCMRegistrar.this._pendingRegistrationIdChange = false;
                       }
                       
                       // Tell listeners
                       for(MpnRegistrationListener listener : _listeners) {
                           listener.registrationSucceeded(registrationId, status);
                       }
                   
                   }
                   
               } catch (Exception e) {
                   
                   mpnLogger.log(Level.FINER, "Registration failed", e);
                   
                   synchronized (MpnGCMRegistrar.this) {
                       
                       for(MpnRegistrationListener listener : _listeners) {
                           listener.registrationFailed(e);
                       }         
                       
                   }
                   
               }
           } 
        });
    }

    /**
     * Removing a client does not cancel a change task already queued for it.
     */
    @Override
    public synchronized void removeConnectedClient(MpnClient client) {
        this._connectedClients.remove(client);        
    }
    
    @Override
    public synchronized void removeListener(MpnRegistrationListener listener) {
        this._listeners.remove(listener);
    };
   
}
