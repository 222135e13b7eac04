/*
 * Exposes the setSpec, setName and setDescription child elements of an OAI-PMH set as typed
 * accessors over an XmlBeans store. Each accessor locks the object's monitor, checks that the
 * object is still attached, and then looks up the first child with the matching qualified name.
 * Getters return null when that child is absent. Setters create the child on first write and
 * afterwards overwrite its value. Only setDescription can be tested for, appended or removed;
 * setSpec and setName have no such methods here.
 */
package org.openarchives.oai.x20.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openarchives.oai.x20.DescriptionType2;
import org.openarchives.oai.x20.Set;

public class SetImpl extends XmlComplexContentImpl implements Set {
    private static final long serialVersionUID = 1L;

    public SetImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * All three names share the OAI 2.0 namespace URI, and lookups match both namespace and local
     * name, so an element with the same local name in another namespace is not found.
     */
    private static final QName SETSPEC_QNAME = new QName("http://www.openarchives.org/OAI/2.0/", "setSpec");
    private static final QName SETNAME_QNAME = new QName("http://www.openarchives.org/OAI/2.0/", "setName");
    private static final QName SETDESCRIPTION_QNAME = new QName("http://www.openarchives.org/OAI/2.0/", "setDescription");

    /**
     * Gets the "setSpec" element
     */
    public String getSetSpec() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // Index 0 picks the first setSpec child, so any later duplicate children are never
            // read by this getter.
            target = (SimpleValue) get_store().find_element_user(SETSPEC_QNAME, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "setSpec" element
     */
    public org.apache.xmlbeans.XmlString xgetSetSpec() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // Unlike getSetSpec, this returns the store-backed XML value object itself, or null
            // when no setSpec child exists, so changes made through it edit the document directly.
            target = (org.apache.xmlbeans.XmlString) get_store().find_element_user(SETSPEC_QNAME, 0);
            return target;
        }
    }

    /**
     * Sets the "setSpec" element
     */
    public void setSetSpec(String setSpec) {
        // The monitor is held across the whole find-then-create-then-write sequence, so another
        // thread cannot add or remove the child between the lookup and the write.
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(SETSPEC_QNAME, 0);
            if (target == null) {
                // The child is created only when the lookup finds none, so repeated calls reuse
                // the first element instead of appending another.
                target = (SimpleValue) get_store().add_element_user(SETSPEC_QNAME);
            }
            target.setStringValue(setSpec);
        }
    }

    /**
     * Sets (as xml) the "setSpec" element
     */
    public void xsetSetSpec(org.apache.xmlbeans.XmlString setSpec) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString) get_store().find_element_user(SETSPEC_QNAME, 0);
            if (target == null) {
                target = (org.apache.xmlbeans.XmlString) get_store().add_element_user(SETSPEC_QNAME);
            }
            // set copies the content of the given XmlString into the stored element rather than
            // keeping the passed object itself.
            target.set(setSpec);
        }
    }

    /**
     * Gets the "setName" element
     */
    public String getSetName() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(SETNAME_QNAME, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "setName" element
     */
    public org.apache.xmlbeans.XmlString xgetSetName() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString) get_store().find_element_user(SETNAME_QNAME, 0);
            return target;
        }
    }

    /**
     * Sets the "setName" element
     */
    public void setSetName(String setName) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(SETNAME_QNAME, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(SETNAME_QNAME);
            }
            target.setStringValue(setName);
        }
    }

    /**
     * Sets (as xml) the "setName" element
     */
    public void xsetSetName(org.apache.xmlbeans.XmlString setName) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString) get_store().find_element_user(SETNAME_QNAME, 0);
            if (target == null) {
                target = (org.apache.xmlbeans.XmlString) get_store().add_element_user(SETNAME_QNAME);
            }
            target.set(setName);
        }
    }

    /**
     * Gets the "setDescription" element
     */
    public DescriptionType2 getSetDescription() {
        synchronized (monitor()) {
            check_orphaned();
            DescriptionType2 target = null;
            target = (DescriptionType2) get_store().find_element_user(SETDESCRIPTION_QNAME, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "setDescription" element
     */
    public boolean isSetSetDescription() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts every setDescription child, so this is true for one or many and false only
            // when none exist.
            return get_store().count_elements(SETDESCRIPTION_QNAME) != 0;
        }
    }

    /**
     * Sets the "setDescription" element
     */
    public void setSetDescription(DescriptionType2 setDescription) {
        synchronized (monitor()) {
            check_orphaned();
            DescriptionType2 target = null;
            target = (DescriptionType2) get_store().find_element_user(SETDESCRIPTION_QNAME, 0);
            if (target == null) {
                target = (DescriptionType2) get_store().add_element_user(SETDESCRIPTION_QNAME);
            }
            // As with the string setters, the argument's content is copied into the first existing
            // description, which is appended first if none exists.
            target.set(setDescription);
        }
    }

    /**
     * Appends and returns a new empty "setDescription" element
     */
    public DescriptionType2 addNewSetDescription() {
        synchronized (monitor()) {
            check_orphaned();
            DescriptionType2 target = null;
            // Always appends, even when a description already exists, so calling this twice yields
            // two setDescription elements; the caller fills the returned empty element.
            target = (DescriptionType2) get_store().add_element_user(SETDESCRIPTION_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "setDescription" element
     */
    public void unsetSetDescription() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes only the first setDescription child; if several exist, the later ones remain
            // and isSetSetDescription still returns true.
            get_store().remove_element(SETDESCRIPTION_QNAME, 0);
        }
    }
}
