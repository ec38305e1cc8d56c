/*
 * Keeps items that use an Endevor type in a sorted set, ordered by system name, then by stage
 * sequence number, then by the repository's type sequence when that is loaded. The comparator is
 * built once in the constructor and fixes the order for every later add.
 */
package com.ca.endevor.element.actionopts;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IUsingEndevorType;
import com.ca.endevor.model.entities.TypeSequenceItem;

import java.util.Comparator;
import java.util.TreeSet;

public class TypeSequenceOrderedSet<T extends IUsingEndevorType> {

    private TreeSet<T> orderedSet;

    public TypeSequenceOrderedSet() {
        // Only equal items compare as 0. Any pair that ties on every key returns 1, so both stay
        // in the set and a newly added tie goes after the one already there.
        Comparator<T> tsComparator = (final T e1, final T e2) -> {
            if (e1.equals(e2)) {
                return 0;
            }
            com.ca.endevor.model.entities.System sys1 = e1.getType().getSystem();
            com.ca.endevor.model.entities.System sys2 = e2.getType().getSystem();
            int stageNum1 = e1.getType().getStage().getSequenceNumber();
            int stageNum2 = e2.getType().getStage().getSequenceNumber();
            // Systems of different names are ordered by name; same-named ones go on to the stage.
            if (sys1 != sys2 && !sys1.getName().equals(sys2.getName())) {
                return sys1.getName().compareTo(sys2.getName());
            } else if (stageNum1 != stageNum2) {
                // Example: stage numbers 1 and 2 give -1, which places the stage-1 item first.
                return stageNum1 - stageNum2;
            } else {
                // The type sequence is looked up in the first item's repository. When that
                // sequence is not loaded, the comparison falls through to 1.
                Connection repo = sys1.getRepository();
                if (repo.isTypeSequenceLoaded()) {
                    TypeSequenceItem tsi1 = repo.getTypeSequenceItem(e1.getType());
                    TypeSequenceItem tsi2 = repo.getTypeSequenceItem(e2.getType());
                    int compareInt = tsi1.compareTo(tsi2);
                    if (compareInt != 0) {
                        return compareInt;
                    }
                }
            }
            return 1;
        };
        orderedSet = new TreeSet<T>(tsComparator);
    }

    public void add(T e) {
        orderedSet.add(e);
    }

    /**
     * @return the orderedSet
     */
    public TreeSet<T> getOrderedSet() {
        return orderedSet;
    }

}
