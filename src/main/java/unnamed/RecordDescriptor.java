/*
 * Describes a serial type by a fixed name, kind tx1.e, an arity, and element names and descriptors
 * taken from a builder. Equality compares the name, the type parameters, the arity, and the name
 * and kind of each element descriptor. The hash code is computed lazily once and then reused.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class RecordDescriptor implements gr1 {

    public final int arity;
    public final String[] elementNames;
    public final gr1[] elementDescriptors;
    public final gr1[] typeParameters;
    public final mz1 hashCodeLazy;

    @Override
    public String a() {
        // The name is a constant whatever the builder holds, so the name check in equals never
        // tells two instances apart.
        return "kotlin.Unit";
    }

    @Override
    public mv b() {
        return tx1.e;
    }

    @Override
    public int c() {
        return arity;
    }

    @Override
    public String d(int index) {
        // The index is bounded by the names array from the builder, and an index outside it throws
        // ArrayIndexOutOfBoundsException.
        return elementNames[index];
    }

    @Override
    public gr1 e(int index) {
        return elementDescriptors[index];
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Other gr1 implementations are never equal to this one, even when their contents match.
        if (!(other instanceof RecordDescriptor)) return false;
        gr1 that = (gr1) other;
        if (!a().equals(that.a())) return false;
        RecordDescriptor thatDescriptor = (RecordDescriptor) other;
        if (!Arrays.equals(typeParameters, thatDescriptor.typeParameters))
            return false;
        // Arity is checked before the loop because the loop reads that.e(index) for every index
        // below this arity.
        if (c() != that.c()) return false;
        for (int index = 0; index < arity; index++) {
            // Elements are compared only by their descriptor's name and kind; elementNames are not
            // compared.
            if (!vl0.h(elementDescriptors[index].a(), that.e(index).a())) {
                return false;
            }
            if (!vl0.h(elementDescriptors[index].b(), that.e(index).b())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ((Number) hashCodeLazy.getValue()).intValue();
    }

    @Override
    public String toString() {
        return xm.Z(this);
    }

    public RecordDescriptor(int arity, List typeParameters, s5 builder) {
        this.arity = arity;

        // The name set, annotations, optionality flags and name index are built but not kept.
        ArrayList names = (ArrayList) builder.h;
        fp.q0(names, new HashSet<>(gw0.b0(gp.W(names, 12))));
        String[] strings = (String[]) names.toArray(new String[0]);
        this.elementNames = strings;

        ArrayList elementDescriptors = (ArrayList) builder.i;
        this.elementDescriptors = a82.w(elementDescriptors);

        ArrayList elementAnnotations = (ArrayList) builder.j;
        List[] annotations = (List[]) elementAnnotations.toArray(new List[0]);

        ArrayList elementOptionality = (ArrayList) builder.k;
        boolean[] optionality = new boolean[elementOptionality.size()];
        int size = elementOptionality.size();
        for (int index = 0; index < size; index++) {
            // Each Boolean is unboxed, so a null entry in the builder list throws
            // NullPointerException.
            optionality[index] = (Boolean) elementOptionality.get(index);
        }

        he indexedNames = new he(1, new o2(6, elementNames));
        ArrayList<r71> destination = new ArrayList<>(gp.W(indexedNames, 10));
        Iterator it = indexedNames.iterator();
        while (((Iterator) ((v) it).j).hasNext()) {
            ii0 indexed = (ii0) ((v) it).next();
            r71 pair = new r71(indexed.b, indexed.a);
            destination.add(pair);
        }
        gw0.e0(destination);

        // typeParameters is stored through a82.w and later compared element by element with
        // Arrays.equals.
        this.typeParameters = a82.w(typeParameters);
        wm1 hashCodeFunction = new wm1(3, this);
        // hashCodeLazy is assigned last, after every other field has its value.
        this.hashCodeLazy = new mz1(hashCodeFunction);
    }
}
