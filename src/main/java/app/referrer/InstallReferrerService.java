/*
 * Declares a Binder interface with one call that takes and returns an optional Bundle.
 * InstallReferrerStub.asInterface turns an IBinder into an implementation. It returns the local
 * object when the binder lives in this process and implements the interface, and otherwise wraps
 * the binder in a proxy. The proxy writes the interface token, a presence flag and the Bundle into
 * a Parcel, sends transaction 1, and reads the reply in the same layout.
 */
package app.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
	
	  abstract class InstallReferrerStub extends Binder
		    implements InstallReferrerService
		  {

		    private static class InstallReferrerProxy
		      implements InstallReferrerService
		    {

		      private IBinder remote;

		      @Override
		      public IBinder asBinder() {
		        return remote;
		      }

		      @Override
		      public Bundle getInstallReferrer(Bundle bundle)
		        throws RemoteException
		      {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        try{
		        // This descriptor must match what the service checks, and asInterface queries with
		        // the same string.
		        data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
		        // The receiver reads the int first: 1 means a Bundle follows, 0 means null.
		        if(bundle != null) {
		          data.writeInt(1);
		          bundle.writeToParcel(data, 0);
		        } else{
		          data.writeInt(0);
		        }
		        // Code 1 selects the single method, and flags 0 make the call wait for the reply.
		        remote.transact(1, data, reply, 0);
		        // Rethrows any exception the remote side wrote before the result is read.
		        reply.readException();
		        if(reply.readInt() != 0) {
		          bundle = Bundle.CREATOR.createFromParcel(reply);
		        } 
		        else {
		          bundle = null;
		        }
		        return bundle;
		        } finally {
		        // Runs in finally so both parcels go back to the pool even when transact or
		        // reading throws.
		        reply.recycle();
		        data.recycle();
		        }
		      }

		      InstallReferrerProxy(IBinder binder)
		      {
		        remote = binder;
		      }
		    }


		    public static InstallReferrerService asInterface(IBinder binder)
		    {
		      if(binder == null)
		        return null;
		      // Non-null only when the binder object is in this process, in which case no
		      // marshalling is needed.
		      IInterface localInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
		      if(localInterface != null && (localInterface instanceof InstallReferrerService))
		        return (InstallReferrerService)localInterface;
		      else
		        return new InstallReferrerProxy(binder);
		    }

		  }

	Bundle getInstallReferrer(Bundle bundle)
		        throws RemoteException;
	
}
