/*
 * Defines a Binder interface for a notification side channel with notify, cancel and cancelAll
 * calls, plus an abstract stub for the receiving side. The stub checks the interface token for
 * call transactions and answers interface queries with the descriptor string. For each call it
 * reads the arguments in their fixed order and dispatches to the matching method. No call case
 * writes anything to the reply parcel.
 */
package app.feedback.sidechannel;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {

    void cancel(String packageName,int id,String tag);

    void cancelAll(String packageName);

    void notify(String packageName,int id,String tag,Notification notification);


    /**
     * Subclasses supply the three methods. The constructor registers this object under the
     * descriptor, so a caller in the same process gets it back from queryLocalInterface.
     */
    static abstract class NotificationSideChannelStub extends Binder implements NotificationSideChannel {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public NotificationSideChannelStub(){
            attachInterface(this, "android.support.v4.app.INotificationSideChannel");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface throws SecurityException when the incoming token differs from
                // the descriptor. Codes outside the call range skip this check.
                data.enforceInterface("android.support.v4.app.INotificationSideChannel");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("android.support.v4.app.INotificationSideChannel");
                    return true;
                }
                case TRANSACTION_notify:
                {
                    // Arguments are read in the order the sender wrote them: package name, id,
                    // tag, then the notification.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    Notification _arg3 = (Notification) ParcelUtil.readParcelable(data, Notification.CREATOR);
                    this.notify(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_cancel:
                {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    this.cancel(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_cancelAll:
                {
                    String _arg0 = data.readString();
                    this.cancelAll(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * The codes are offsets 0, 1 and 2 from FIRST_CALL_TRANSACTION, and the sending side must
         * use the same numbers.
         */
        static final int TRANSACTION_notify = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancelAll = (IBinder.FIRST_CALL_TRANSACTION + 2);

    }

    class ParcelUtil {
        static public <T> T readNullableParcelable (Parcel in, Parcelable.Creator<T> creator){
            // A leading int flags presence: 0 yields null, and any other value is followed by the
            // object, which creator rebuilds.
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }

        static public Object readParcelable (Parcel in, Parcelable.Creator creator){
           return readNullableParcelable(in, creator);

        }
    }
}
