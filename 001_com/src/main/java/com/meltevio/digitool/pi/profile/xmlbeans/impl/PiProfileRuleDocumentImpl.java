/*
 * Maps an XML document to typed Java accessors. The document's single root pi_profile_rule
 * element, in the profile namespace, holds repeated pi_profile and de_rule child elements and a
 * name attribute. The outer class reads, replaces or appends that root element. The nested class
 * reads, counts, replaces, inserts, appends and removes the children by position, and reads or
 * writes the attribute as text or as an XmlString. Every accessor takes the lock from monitor(),
 * calls check_orphaned() and then works only through the store from get_store(), so no element
 * data is held in fields here.
 */
package com.meltevio.digitool.pi.profile.xmlbeans.impl;

import com.meltevio.digitool.common.rule.xmlbeans.DeRuleDocument;
import com.meltevio.digitool.pi.profile.xmlbeans.PiProfile;
import com.meltevio.digitool.pi.profile.xmlbeans.PiProfileRuleDocument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class PiProfileRuleDocumentImpl extends XmlComplexContentImpl implements PiProfileRuleDocument
{
    private static final long serialVersionUID = 1L;
    /**
     * Lookups match both the profile namespace and the local name, so a pi_profile_rule element in
     * another namespace is not found.
     */
    private static final QName PI_PROFILE_RULE$0 = 
        new QName("http://www.zenlatro.com/xsd/digitool/profile", "pi_profile_rule");
    

    public PiProfileRuleDocumentImpl(SchemaType sType)
    {
        super(sType);
    }
    

    public PiProfileRuleDocument.PiProfileRule getPiProfileRule()
    {
        // Locking monitor() keeps this lookup from interleaving with other accessors on the same
        // tree that take the same monitor.
        synchronized (monitor())
        {
            // Fails before any store access if this object is no longer attached to its XML tree.
            check_orphaned();
            PiProfileRuleDocument.PiProfileRule target = null;
            // Index 0 asks for the first matching root element; null here means the document has
            // no pi_profile_rule element, and that null is what the caller gets.
            target = (PiProfileRuleDocument.PiProfileRule)get_store().find_element_user(PI_PROFILE_RULE$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    

    public void setPiProfileRule(PiProfileRuleDocument.PiProfileRule piProfileRule)
    {
        synchronized (monitor())
        {
            check_orphaned();
            PiProfileRuleDocument.PiProfileRule target = null;
            target = (PiProfileRuleDocument.PiProfileRule)get_store().find_element_user(PI_PROFILE_RULE$0, 0);
            // Reuses an existing root and creates one only when missing, so repeated calls
            // overwrite in place instead of adding more root elements.
            if (target == null)
            {
                target = (PiProfileRuleDocument.PiProfileRule)get_store().add_element_user(PI_PROFILE_RULE$0);
            }
            // set copies the argument's content into the stored element; the argument stays a
            // separate object, so later changes to it do not show in this document.
            target.set(piProfileRule);
        }
    }
    

    public PiProfileRuleDocument.PiProfileRule addNewPiProfileRule()
    {
        synchronized (monitor())
        {
            check_orphaned();
            PiProfileRuleDocument.PiProfileRule target = null;
            // Unlike setPiProfileRule, this appends without looking for an existing root and
            // returns the new empty element for the caller to fill.
            target = (PiProfileRuleDocument.PiProfileRule)get_store().add_element_user(PI_PROFILE_RULE$0);
            return target;
        }
    }
    /**
     * An XML pi_profile_rule(@http://www.zenlatro.com/xsd/digitool/profile).
     *
     * This is a complex type.
     */
    public static class PiProfileRuleImpl extends XmlComplexContentImpl implements PiProfileRuleDocument.PiProfileRule
    {
        private static final long serialVersionUID = 1L;
        /**
         * The empty namespace makes pi_profile an unqualified child name, unlike de_rule below,
         * which must carry the rule namespace to be matched.
         */
        private static final QName PI_PROFILE$0 = 
            new QName("", "pi_profile");
        private static final QName DE_RULE$2 = 
            new QName("http://www.zenlatro.com/xsd/digitool/rule", "de_rule");
        /**
         * Attribute name, also unqualified; it is looked up with the attribute calls of the store,
         * not the element calls.
         */
        private static final QName NAME$4 = 
            new QName("", "name");
        
        public PiProfileRuleImpl(SchemaType sType)
        {
            super(sType);
        }
        
        /**
         * Gets array of all "pi_profile" elements
         */
        public PiProfile[] getPiProfileArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Collects every matching child in document order and copies the list into a typed
                // array; with no pi_profile children the result is an empty array, not null.
                List targetList = new ArrayList();
                get_store().find_all_element_users(PI_PROFILE$0, targetList);
                PiProfile[] result = new PiProfile[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }
        
        /**
         * Gets ith "pi_profile" element
         */
        public PiProfile getPiProfileArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                PiProfile target = null;
                // An index past the end gives null and is turned into IndexOutOfBoundsException;
                // e.g. with 2 children, i = 2 throws.
                target = (PiProfile)get_store().find_element_user(PI_PROFILE$0, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }
        
        /**
         * Returns number of "pi_profile" element
         */
        public int sizeOfPiProfileArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts only children with this exact qualified name, so de_rule children are not
                // included.
                return get_store().count_elements(PI_PROFILE$0);
            }
        }
        
        /**
         * Sets array of all "pi_profile" element
         */
        public void setPiProfileArray(PiProfile[] piProfileArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Replaces the whole pi_profile sequence with the array's contents; only elements
                // named by PI_PROFILE$0 are affected.
                arraySetterHelper(piProfileArray, PI_PROFILE$0);
            }
        }
        
        /**
         * Sets ith "pi_profile" element
         */
        public void setPiProfileArray(int i, PiProfile piProfile)
        {
            synchronized (monitor())
            {
                check_orphaned();
                PiProfile target = null;
                // Only an existing position can be overwritten; to grow the sequence use
                // insertNewPiProfile or addNewPiProfile.
                target = (PiProfile)get_store().find_element_user(PI_PROFILE$0, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                target.set(piProfile);
            }
        }
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "pi_profile" element
         */
        public PiProfile insertNewPiProfile(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                PiProfile target = null;
                // The new element takes position i and the ones from i on move one place later;
                // e.g. with 3 children, inserting at 1 moves the former index 1 to index 2.
                target = (PiProfile)get_store().insert_element_user(PI_PROFILE$0, i);
                return target;
            }
        }
        
        /**
         * Appends and returns a new empty value (as xml) as the last "pi_profile" element
         */
        public PiProfile addNewPiProfile()
        {
            synchronized (monitor())
            {
                check_orphaned();
                PiProfile target = null;
                // Goes after the last existing pi_profile child, so its index equals the count
                // before the call.
                target = (PiProfile)get_store().add_element_user(PI_PROFILE$0);
                return target;
            }
        }
        
        /**
         * Removes the ith "pi_profile" element
         */
        public void removePiProfile(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Later children shift down by one, so removing several by index must go from the
                // highest index down.
                get_store().remove_element(PI_PROFILE$0, i);
            }
        }
        
        /**
         * Gets array of all "de_rule" elements
         */
        public DeRuleDocument.DeRule[] getDeRuleArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Same collection as for pi_profile, here for de_rule children in the rule
                // namespace; no matches give an empty array.
                List targetList = new ArrayList();
                get_store().find_all_element_users(DE_RULE$2, targetList);
                DeRuleDocument.DeRule[] result = new DeRuleDocument.DeRule[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }
        
        /**
         * Gets ith "de_rule" element
         */
        public DeRuleDocument.DeRule getDeRuleArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                DeRuleDocument.DeRule target = null;
                // Out-of-range index gives null and is reported as IndexOutOfBoundsException, as
                // for pi_profile.
                target = (DeRuleDocument.DeRule)get_store().find_element_user(DE_RULE$2, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }
        
        /**
         * Returns number of "de_rule" element
         */
        public int sizeOfDeRuleArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(DE_RULE$2);
            }
        }
        
        /**
         * Sets array of all "de_rule" element
         */
        public void setDeRuleArray(DeRuleDocument.DeRule[] deRuleArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Replaces only the de_rule sequence; pi_profile children and the name attribute
                // are not touched.
                arraySetterHelper(deRuleArray, DE_RULE$2);
            }
        }
        
        /**
         * Sets ith "de_rule" element
         */
        public void setDeRuleArray(int i, DeRuleDocument.DeRule deRule)
        {
            synchronized (monitor())
            {
                check_orphaned();
                DeRuleDocument.DeRule target = null;
                // Overwrites an existing position only; an index equal to the count throws rather
                // than appending.
                target = (DeRuleDocument.DeRule)get_store().find_element_user(DE_RULE$2, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                target.set(deRule);
            }
        }
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "de_rule" element
         */
        public DeRuleDocument.DeRule insertNewDeRule(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                DeRuleDocument.DeRule target = null;
                // Inserts at i and shifts de_rule children from i on one place later.
                target = (DeRuleDocument.DeRule)get_store().insert_element_user(DE_RULE$2, i);
                return target;
            }
        }
        
        /**
         * Appends and returns a new empty value (as xml) as the last "de_rule" element
         */
        public DeRuleDocument.DeRule addNewDeRule()
        {
            synchronized (monitor())
            {
                check_orphaned();
                DeRuleDocument.DeRule target = null;
                // Appended after the last de_rule child and returned empty for the caller to fill.
                target = (DeRuleDocument.DeRule)get_store().add_element_user(DE_RULE$2);
                return target;
            }
        }
        
        /**
         * Removes the ith "de_rule" element
         */
        public void removeDeRule(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Later de_rule indexes drop by one after this call.
                get_store().remove_element(DE_RULE$2, i);
            }
        }
        
        /**
         * Gets the "name" attribute
         */
        public String getName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(NAME$4);
                // An absent attribute gives null rather than an empty string; a present one is
                // returned as its text value.
                if (target == null)
                {
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "name" attribute
         */
        public XmlString xgetName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // Returns the live attribute value or null when absent; no attribute is created
                // here, unlike in the setters.
                target = (XmlString)get_store().find_attribute_user(NAME$4);
                return target;
            }
        }
        
        /**
         * Sets the "name" attribute
         */
        public void setName(String name)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(NAME$4);
                // Creates the attribute on first use and otherwise overwrites its text, so it is
                // never duplicated.
                if (target == null)
                {
                    target = (SimpleValue)get_store().add_attribute_user(NAME$4);
                }
                target.setStringValue(name);
            }
        }
        
        /**
         * Sets (as xml) the "name" attribute
         */
        public void xsetName(XmlString name)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(NAME$4);
                // Same find-or-create as setName, but copies the value from the given XmlString
                // instead of a plain string.
                if (target == null)
                {
                    target = (XmlString)get_store().add_attribute_user(NAME$4);
                }
                target.set(name);
            }
        }
    }
}
