package com.ca.endevor.model;

import com.ca.endevor.annotations.SaveToMemento;
import com.ca.endevor.core.IStorableInMemento;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IMemento;

/**
 * The filter definition object for the Package View
 *
 */
@SaveToMemento
public final class PackageFilter
	implements IStorableInMemento
{
	/**
	 * Type of Do-Not-Load status of the filter
	 *         <code>true</code> = do-not-load set
	 *         <code>false</code> = do-not-load not set, or not relevant
	 */
	private boolean		doNotLoad;

	/**
	 * The Name of the package. filter is set if not empty field
	 */
	private String		packageName;
	/**
	 * The created status of the package.	 filter is set if not empty field
	 */
	private Status		packageStatus;
	/**
	 * The type of the package: Regular, Emergency, SYSMOD.  filter is set if not empty field
	 */
	private PackageType	packageType;
	/**
	 * The promotion status.  filter is set if not empty field
	 */
	private PackagePromotion		packagePromotion;
	/**
	 * The status of the Enterprise Packaging
	 */
	private EnterprisePackage 	enterprisePackage;



	/**
	 * Initialize an empty PackageFilter element
	 */
	public PackageFilter(){
		// The defaults mean "no filter": isFilterSet() returns false for a filter built this way.
		doNotLoad = false;
		packageName = "*"; //$NON-NLS-1$
		packageStatus = new Status();
		packageType = PackageType.A;
		packagePromotion = PackagePromotion.A;
		enterprisePackage = EnterprisePackage.A;
	}


	/**
	 * Initialize and fill the Package Filter Object with the given values
	 * @param flag Do-Not-Load status
	 * @param pkgName Name of Package, filter set if not empty
	 * @param pkgStatus Status, filter set if not empty
	 * @param pkgType Type, filter set if not empty
	 * @param pkgProm Promotion Type, filter set if not empty
	 * @param entPkg Enterprise Packaging
	 */
	public PackageFilter(boolean flag,
						 String pkgName, Status pkgStatus, PackageType pkgType,
						 PackagePromotion pkgProm,
						 EnterprisePackage entPkg
						 )
	{
		doNotLoad = flag;
		packageName = pkgName;
		packageStatus = pkgStatus;
		packageType = pkgType;
		packagePromotion = pkgProm;
		enterprisePackage = entPkg;
	}



	/**
	 * @return the doNotLoad
	 */
	public boolean isDoNotLoad() {
		return doNotLoad;
	}


	/**
	 * @param doNotLoad the doNotLoad to set
	 */
	public void setDoNotLoad(boolean doNotLoad) {
		this.doNotLoad = doNotLoad;
	}


	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @return the packageStatus
	 */
	public Status getPackageStatus() {
		return packageStatus;
	}

	/**
	 * @return the packageType
	 */
	public PackageType getPackageType() {
		return packageType;
	}

	/**
	 * @return the packagePromotion
	 */
	public PackagePromotion getPackagePromotion() {
		return packagePromotion;
	}

	/**
	 * @return the enterprisePackage status filter
	 */
	public EnterprisePackage getEnterprisePackage() {
		return enterprisePackage;
	}


	/**
	 * @return true, if any filter value is set
	 */
	public boolean isFilterSet() {
		// A name of "*" (any case) or an empty name does not count as a name filter.
		if (!packageName.equalsIgnoreCase("*") && !packageName.isEmpty()) { //$NON-NLS-1$
			return true;
		} else if (!packageStatus.isAllStatuses()) {
			return true;
		} else if (packageType != PackageType.A) {
			return true;
		} else if (packagePromotion != PackagePromotion.A) {
			return true;
		} else if (enterprisePackage != EnterprisePackage.A) {
			return true;
		}
		return false;
	}



	/**
	 * Package status list, which corresponds with the package states
	 *
	 */
	@SaveToMemento
	public static final class Status implements IStorableInMemento {
		/**
		 * Package status - statuses are filtered only if not all of them are checked.
		 */
		private boolean inedit, inapproval, approved, inexecution, executed, committed,
			denied, execfailed;


		/**
		 * Constructor of Status with the given status flags
		 */
		public Status (
				boolean _inedit, boolean _inapproval, boolean _approved, boolean _inexecution,
				boolean _executed, boolean _committed, boolean _denied, boolean _execfailed
				) {
			this.inedit = _inedit;
			this.inapproval = _inapproval;
			this.approved = _approved;
			this.inexecution = _inexecution;
			this.executed = _executed;
			this.committed = _committed;
			this.denied = _denied;
			this.execfailed = _execfailed;
		}


		/**
		 * Constructor of Status
		 */
		public Status () {
			inedit = true;
			inapproval = true;
			approved = true;
			inexecution = true;
			executed = true;
			committed = true;
			denied = true;
			execfailed = true;
		}




		/**
		 * @return the inedit
		 */
		public boolean isInedit() {
			return inedit;
		}




		/**
		 * @return the inapproval
		 */
		public boolean isInapproval() {
			return inapproval;
		}




		/**
		 * @return the approved
		 */
		public boolean isApproved() {
			return approved;
		}




		/**
		 * @return the inexecution
		 */
		public boolean isInexecution() {
			return inexecution;
		}




		/**
		 * @return the executed
		 */
		public boolean isExecuted() {
			return executed;
		}




		/**
		 * @return the committed
		 */
		public boolean isCommitted() {
			return committed;
		}




		/**
		 * @return the denied
		 */
		public boolean isDenied() {
			return denied;
		}




		/**
		 * @return the execfailed
		 */
		public boolean isExecfailed() {
			return execfailed;
		}


		/**
		 * The status list to add to the filter criteria
		 *
		 * @return the String array of the package status names
		 */
		public String[] getStatusList() {
			// Example: only approved and denied set gives {"APPROVED", "DENIED"}; none set gives
			// an empty array.
			List<String> res = new ArrayList<String>();
			if (isInedit()) res.add(PackageStatusList.INEDIT.toString());
			if (isInapproval()) res.add(PackageStatusList.INAPPROVAL.toString());
			if (isApproved()) res.add(PackageStatusList.APPROVED.toString());
			if (isInexecution()) res.add(PackageStatusList.INEXECUTION.toString());
			if (isExecuted()) res.add(PackageStatusList.EXECUTED.toString());
			if (isCommitted()) res.add(PackageStatusList.COMMITTED.toString());
			if (isDenied()) res.add(PackageStatusList.DENIED.toString());
			if (isExecfailed()) res.add(PackageStatusList.EXECFAILED.toString());
			// no result array if all statuses are true --> do not filter
			if (res.size() < PackageStatusList.values().length) {
				// The eight flags must stay in step with PackageStatusList, or this count check no
				// longer means "all statuses".
				return res.toArray(new String[res.size()]);
			}
			// null, not an empty array, means every status is wanted and no status filter applies.
			return null;
		}


		/**
		 * @return true, if all statuses are true
		 */
		public boolean isAllStatuses() {
			if (!isInedit()) return false;
			if (!isInapproval()) return false;
			if (!isApproved()) return false;
			if (!isInexecution()) return false;
			if (!isExecuted()) return false;
			if (!isCommitted()) return false;
			if (!isDenied()) return false;
			if (!isExecfailed()) return false;
			return true;
		}


		@Override
		public void saveToMemento(IMemento memento) {
			IMemento packageStatus = memento.createChild("PackageStatus"); //$NON-NLS-1$
			for (Field fld : Status.class.getDeclaredFields()) {
				if (!fld.isAccessible()) {
					fld.setAccessible(true);
				}
				// Status carries @SaveToMemento at class level, so this check never skips a field
				// here.
				if (!fld.isAnnotationPresent(SaveToMemento.class) &&
						!Status.class.isAnnotationPresent(SaveToMemento.class)) {
					continue;
				}
				if (fld.getType().isPrimitive()) {
					// It's a primitive type
					try {
						// getBoolean assumes every primitive field is a boolean. Any other
						// primitive type throws, and that field is logged and not saved.
						packageStatus.putBoolean(
								fld.getName(),
								fld.getBoolean(this));
					} catch (Exception e) {
						UIPlugin.logError(e);
					}
				}
			}
		}


		@Override
		public void loadFromMemento(IMemento memento) {
			if (memento != null) {
				for (Field field : Status.class.getDeclaredFields()) {
					// A missing key loads as false, so a memento without a flag turns that status
					// off.
					Boolean value = memento.getBoolean(field.getName());
					if (value == null) {
						value = false;
					}
					try {
						field.setBoolean(this, value);
					} catch (Exception e) {
						UIPlugin.logError(e);
					}
				}
			}
		}

	}




	/**
	 * List all possible package status values: INEDIT, IN-APPROVAL, APPROVED,
	 *  IN-EXECUTION, EXECUTED, COMMITTED, DENIED, EXEC-FAILED
	 */
	public enum PackageStatusList
	{
		INEDIT,
		INAPPROVAL,
		APPROVED,
		INEXECUTION,
		EXECUTED,
		COMMITTED,
		DENIED,
		EXECFAILED
	}


	/**
	 * Type of package: ALL/Regular, Emergency or SYSMOD
	 *
	 */
	public enum PackageType
	{
		/**
		 * A stands for "all" and applies no restriction; its toString returns null rather than
		 * "A".
		 */
		A { // all
			@Override
			public String toString() {
				return null;
			}
		},
		S, // SysMod
		E; // Emergency
	}


	/**
	 * Type of the promotion-field: ALL/Yes, No
	 *
	 */
	public enum PackagePromotion
	{
		A {
			@Override
			public String toString() {
				return null;
			}
		},
		P, //Yes
		X; // No
	}



	/**
	 * Enterprise Packaging: ALL/Undefined, Existing or Not-Existing
	 */
	public enum EnterprisePackage {
		A {
			@Override
			public String toString() {
				return null;
			}
		},
		E,
		X;
	}



	@Override
	public void saveToMemento(IMemento memento) {
		// Fields are written as attributes of a new "PackageFilter" child. Status writes its own
		// "PackageStatus" child beneath it.
		IMemento packageFilter = memento.createChild("PackageFilter"); //$NON-NLS-1$
		for (Field field : PackageFilter.class.getDeclaredFields()) {
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			if (!field.isAnnotationPresent(SaveToMemento.class) &&
					!PackageFilter.class.isAnnotationPresent(SaveToMemento.class)) {
				continue;
			}
			try {
				// A null field matches no branch and is skipped, except an enum field, whose
				// toString call throws; that field is logged and not saved.
				Object fieldObj = field.get(this);
				// Strings and enums are stored as text; enums are read back through valueOf.
				if (fieldObj instanceof String ||
						field.getType().isEnum()) {
					packageFilter.putString(
							field.getName(), field.get(this).toString());
				} else if (field.getType().isPrimitive()) {
					// It's a primitive type
					try {
						packageFilter.putBoolean(
								field.getName(), field.getBoolean(this));
					} catch (Exception e) {
						UIPlugin.logError(e);
					}
				} else if (fieldObj instanceof IStorableInMemento) {
					// Nested storable objects (the Status) write into the same "PackageFilter"
					// child, not into the parent memento.
					IStorableInMemento storableField = (IStorableInMemento)field.get(this);
					storableField.saveToMemento(packageFilter);
				}
			} catch (Exception e) {
				UIPlugin.logError(e);
			}
		}
	}


	@Override
	public void loadFromMemento(IMemento memento) {
		// Expects the "PackageFilter" child written by saveToMemento, not its parent. Attributes
		// and the "PackageStatus" child are read directly from it.
		if (memento != null) {
			for (String attr : memento.getAttributeKeys()) {
				try {
					String value = memento.getString(attr);
					// Each attribute key must be a declared field name. An unknown key throws, and
					// only that attribute is logged and skipped.
					Field field = PackageFilter.class.getDeclaredField(attr);

					// Enum types
					if (field.getType().isEnum()) {
						Method valueOfMethod =
								field.getType().getMethod("valueOf", new Class[] {String.class}); //$NON-NLS-1$
						field.set(this, valueOfMethod.invoke(field, value));

					// String types
					} else if (field.getType().isAssignableFrom(String.class)) {
						field.set(this, value);

					// Primitive types
					} else if (field.getType().isPrimitive()) {
						// Read again as Boolean; a value that is not a boolean loads as false.
						Boolean boolValue = memento.getBoolean(field.getName());
						try {
							field.setBoolean(this, boolValue == null ? false : boolValue);
						} catch (Exception e) {
							UIPlugin.logError(e);
						}
					// Object types
					} else {
						boolean storable = false;
						for (Class<?> iface : field.getType().getInterfaces()) {
							if (iface.isAssignableFrom(IStorableInMemento.class)) {
								storable = true; break;
							}
						}
						if (storable) {
							IStorableInMemento storableObject = (IStorableInMemento) field.getType().newInstance();
							storableObject.loadFromMemento(memento);
							field.set(this, storableObject);
						}
					}

				} catch (Exception e) {
					UIPlugin.logError(e);
				}
			}

			// Status is rebuilt from its child after the attribute loop, replacing any value the
			// loop set. Without that child the current status is kept.
			IMemento[] pkgStatusMemento = memento.getChildren("PackageStatus"); //$NON-NLS-1$
			if (pkgStatusMemento.length > 0) {
				packageStatus = new Status();
				packageStatus.loadFromMemento(pkgStatusMemento[0]);
			}
		}
	}

}
