/*
 * Defines parcelable holders for policy data. A PolicySet carries seven metadata strings and a
 * list of Policy objects. Each Policy carries four strings, an int mode and two lists of
 * Application. Each class writes its fields in a fixed order in writeToParcel and reads them back
 * in the same order in its Parcel constructor. CREATOR ties the two steps together, and
 * readTypedList uses it to rebuild the nested lists.
 */
package com.talsara.gatekeeper.mnt;

import android.os.Parcel;
import android.os.Parcelable;

import com.talsara.gatekeeper.constant.Application;

import app.device.AppLogger;

import java.util.ArrayList;

public class MntData {
	public static final String taskManagerPackages[] = {
		"com.sec.android.app.controlpanel",
		"com.sec.android.app.taskmanager",
		"com.lge.lmk",
		"com.pantech.app.multitasking"
	};

	public static class Policy implements Parcelable {
		public static final String	logTag							= Policy.class.getSimpleName();

		public String				name					        = null;
		public String				description				        = null;
		public String				value						    = null;		
		public String				target					        = null;
		/**
		 * Both constructors make this list and applications non-null, and the Parcel constructor
		 * always reads both lists back.
		 */
		public ArrayList<Application> excludedApplications 			= null;
		public ArrayList<Application> applications 					= null;
		public int mode = 0;
		
		public Policy() {
			applications = new ArrayList<Application>();
			excludedApplications = new ArrayList<Application>();
			mode = 0;
		}

		public Policy(Parcel pc) {
			// this() runs first so that both lists exist, because readTypedList fills a list it is
			// given.
			this();
			
			try {
				// The read order must match writeToParcel exactly: name, description, value,
				// target, mode, applications, then excludedApplications.
				name = pc.readString();
				description = pc.readString();
				value = pc.readString();
				target = pc.readString();
				mode = pc.readInt();
				if (applications != null) {					
					pc.readTypedList(applications, Application.CREATOR);
				}
				if (excludedApplications != null) {
					pc.readTypedList(excludedApplications, Application.CREATOR);
				}
			} catch (Exception ex) {
				AppLogger.logException(logTag,ex);
			}
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so no content flags are reported.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			try {
				// Fields are written in the same order the Parcel constructor reads them.
				out.writeString(name);
				out.writeString(description);
				out.writeString(value);
				out.writeString(target);
				out.writeInt(mode);
				if (applications != null) {
		            out.writeTypedList(applications);
		        } 
				if (excludedApplications != null) {
		            out.writeTypedList(excludedApplications);
		        } 
			} catch (Exception ex) {
				AppLogger.logException(logTag,ex);
			}
		}

		/**
		 * Android uses this creator to unmarshal a Policy, and PolicySet's readTypedList uses it
		 * to rebuild each nested policy.
		 */
		public static final Parcelable.Creator<Policy> CREATOR = new Creator<Policy>() {
			public Policy createFromParcel(Parcel pc) {
				return new Policy(pc);
			}

			public Policy[] newArray(int size) {
				return new Policy[size];
			}			
		};
	}

	public static class PolicySet implements Parcelable {
		public static final String	logTag							= PolicySet.class.getSimpleName();

		public ArrayList<Policy>	policies					        = null;
		/**
		 * The default constructor starts these strings empty, but after reading from a parcel they
		 * hold whatever was written, which can include null.
		 */
		public String				name					        = "";
		public String				title					        = "";
		public String				summary					        = "";
		public String				owner					        = "";
		public String				createdBy				        = "";
		public String				createdAt				        = "";
		public String				updatedAt				        = "";

		public PolicySet() {
			policies = new ArrayList<Policy>();
		}

		public PolicySet(Parcel pc) {
			// this() creates the policies list before readTypedList appends to it.
			this();
			
			try {
				// The read order is seven strings, from name to updatedAt, then the policies list,
				// matching writeToParcel.
				name = pc.readString();
				title = pc.readString();
				summary = pc.readString();
				owner = pc.readString();
				createdBy = pc.readString();
				createdAt = pc.readString();
				updatedAt = pc.readString();
				if (policies != null) {
					// Each element is built through Policy.CREATOR, which in turn reads that
					// policy's two Application lists.
					pc.readTypedList(policies, Policy.CREATOR);
				}
			} catch (Exception ex) {
				// A failure here leaves the set partly filled and is only logged.
				AppLogger.logException(logTag,ex);
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			try {
				// The write order must stay in step with the Parcel constructor above.
				out.writeString(name);
				out.writeString(title);
				out.writeString(summary);
				out.writeString(owner);
				out.writeString(createdBy);
				out.writeString(createdAt);
				out.writeString(updatedAt);
				if (policies != null) {
					out.writeTypedList(policies);
				}
			} catch (Exception ex) {
				AppLogger.logException(logTag,ex);
			}
		}

		/**
		 * Android uses this creator whenever a PolicySet is read back from a parcel.
		 */
		public static final Parcelable.Creator<PolicySet> CREATOR = new Creator<PolicySet>() {

			public PolicySet createFromParcel(Parcel pc) {
				return new PolicySet(pc);
			}

			public PolicySet[] newArray(int size) {
				return new PolicySet[size];
			}
		};
	}
}
