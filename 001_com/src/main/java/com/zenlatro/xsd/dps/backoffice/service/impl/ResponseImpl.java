/*
 * XMLBeans bean for a response element with three unqualified children: a long id, a boolean
 * is_error and a string error_description. Each child has a plain getter/setter pair working on
 * Java values via SimpleValue and an x-prefixed pair working on typed XML objects. Every method
 * holds the store monitor and calls check_orphaned first, then looks up the first child with the
 * matching QName. Setters create the child when it is absent, so reading after writing finds the
 * element just added.
 */
package com.zenlatro.xsd.dps.backoffice.service.impl;

import com.zenlatro.xsd.dps.backoffice.service.Response;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlLong;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class ResponseImpl extends XmlComplexContentImpl implements Response {
   private static final long serialVersionUID = 1L;

   /**
    * Empty namespace URI: these children are matched by local name with no namespace.
    */
   private static final QName ID$0 = new QName("", "id");
   private static final QName ISERROR$2 = new QName("", "is_error");
   private static final QName ERRORDESCRIPTION$4 = new QName("", "error_description");

   public ResponseImpl(final SchemaType sType) {
      super(sType);
   }

   public long getId() {
      synchronized (monitor()) {
         check_orphaned();
         SimpleValue target = null;
         target = (SimpleValue)get_store().find_element_user(ID$0, 0);
         // An absent id reads as 0L, the same as an explicit 0; use xgetId to tell them apart,
         // since it returns null in that case.
         return (target == null) ? 0L : target.getLongValue();
      }
   }

   public XmlLong xgetId() {
      synchronized (monitor()) {
         check_orphaned();
         XmlLong target = null;
         target = (XmlLong)get_store().find_element_user(ID$0, 0);
         // Returns the live XmlLong in the store, so changes made through it alter the document
         // directly.
         return target;
      }
   }

   public void setId(final long id) {
      synchronized (monitor()) {
         check_orphaned();
         SimpleValue target = null;
         target = (SimpleValue)get_store().find_element_user(ID$0, 0);
         if (target == null) {
            // Example: on a fresh bean setId(42) finds nothing, adds an id element, and stores 42;
            // getId then returns 42.
            target = (SimpleValue)get_store().add_element_user(ID$0);
         }
         target.setLongValue(id);
      }
   }

   public void xsetId(final XmlLong id) {
      synchronized (monitor()) {
         check_orphaned();
         XmlLong target = null;
         target = (XmlLong)get_store().find_element_user(ID$0, 0);
         if (target == null) {
            target = (XmlLong)get_store().add_element_user(ID$0);
         }
         // Copies the given XmlLong's value into the stored element rather than inserting the
         // passed object itself.
         target.set(id);
      }
   }

   public boolean getIsError() {
      synchronized (monitor()) {
         check_orphaned();
         SimpleValue target = null;
         target = (SimpleValue)get_store().find_element_user(ISERROR$2, 0);
         // A missing is_error element reads as false, indistinguishable from an explicit false
         // except through xgetIsError.
         return (target == null) ? false : target.getBooleanValue();
      }
   }

   public XmlBoolean xgetIsError() {
      synchronized (monitor()) {
         check_orphaned();
         XmlBoolean target = null;
         target = (XmlBoolean)get_store().find_element_user(ISERROR$2, 0);
         // Null when the element is absent; otherwise the stored XmlBoolean itself.
         return target;
      }
   }

   public void setIsError(final boolean isError) {
      synchronized (monitor()) {
         check_orphaned();
         SimpleValue target = null;
         target = (SimpleValue)get_store().find_element_user(ISERROR$2, 0);
         if (target == null) {
            // First call adds the is_error element; later calls overwrite the existing one at
            // index 0.
            target = (SimpleValue)get_store().add_element_user(ISERROR$2);
         }
         target.setBooleanValue(isError);
      }
   }

   public void xsetIsError(final XmlBoolean isError) {
      synchronized (monitor()) {
         check_orphaned();
         XmlBoolean target = null;
         target = (XmlBoolean)get_store().find_element_user(ISERROR$2, 0);
         if (target == null) {
            target = (XmlBoolean)get_store().add_element_user(ISERROR$2);
         }
         // Copies the value of the given XmlBoolean into the stored element.
         target.set(isError);
      }
   }

   public String getErrorDescription() {
      synchronized (monitor()) {
         check_orphaned();
         SimpleValue target = null;
         target = (SimpleValue)get_store().find_element_user(ERRORDESCRIPTION$4, 0);
         // Null both when the element is missing, unlike the id and is_error getters, which fall
         // back to 0L and false.
         return (target == null) ? null : target.getStringValue();
      }
   }

   public XmlString xgetErrorDescription() {
      synchronized (monitor()) {
         check_orphaned();
         XmlString target = null;
         target = (XmlString)get_store().find_element_user(ERRORDESCRIPTION$4, 0);
         // Gives the stored XmlString itself, or null if no error_description child exists.
         return target;
      }
   }

   public void setErrorDescription(final String errorDescription) {
      synchronized (monitor()) {
         check_orphaned();
         SimpleValue target = null;
         target = (SimpleValue)get_store().find_element_user(ERRORDESCRIPTION$4, 0);
         if (target == null) {
            // Adds the element on first write, so later writes replace its text instead of
            // appending another child.
            target = (SimpleValue)get_store().add_element_user(ERRORDESCRIPTION$4);
         }
         target.setStringValue(errorDescription);
      }
   }

   public void xsetErrorDescription(final XmlString errorDescription) {
      synchronized (monitor()) {
         check_orphaned();
         XmlString target = null;
         target = (XmlString)get_store().find_element_user(ERRORDESCRIPTION$4, 0);
         if (target == null) {
            target = (XmlString)get_store().add_element_user(ERRORDESCRIPTION$4);
         }
         // Copies the content of the given XmlString into the stored error_description element.
         target.set(errorDescription);
      }
   }
}
