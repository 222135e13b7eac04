/*
 * XMLBeans document wrapper whose single child is the namespaced "response" element. Each accessor
 * locks the store's monitor, calls check_orphaned so a detached object fails before touching the
 * store, then reads or writes children through get_store(). getResponse and setResponse work only
 * on the first "response" child (index 0), while addNewResponse appends another.
 */
package com.zenlatro.xsd.dps.backoffice.service.impl;

import com.zenlatro.xsd.dps.backoffice.service.ResponseDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class ResponseDocumentImpl extends XmlComplexContentImpl implements ResponseDocument {
   private static final long serialVersionUID = 1L;

   /**
    * Qualified with the service namespace, unlike the unqualified child names used inside
    * ResponseImpl.
    */
   private static final QName RESPONSE$0 = new QName("http://www.zenlatro.com/xsd/dps/backoffice/service", "response");

   public ResponseDocumentImpl(final SchemaType sType) {
      super(sType);
   }

   public ResponseDocument.Response getResponse() {
      synchronized (monitor()) {
         check_orphaned();
         ResponseDocument.Response target = null;
         target = (ResponseDocument.Response)get_store().find_element_user(RESPONSE$0, 0);
         // Returns null when no "response" element exists yet.
         return (target == null) ? null : target;
      }
   }

   public void setResponse(final ResponseDocument.Response response) {
      synchronized (monitor()) {
         check_orphaned();
         ResponseDocument.Response target = null;
         target = (ResponseDocument.Response)get_store().find_element_user(RESPONSE$0, 0);
         if (target == null) {
            // Creates the element on first set, so setResponse never leaves the document without a
            // target to copy into.
            target = (ResponseDocument.Response)get_store().add_element_user(RESPONSE$0);
         }
         target.set(response);
      }
   }

   public ResponseDocument.Response addNewResponse() {
      synchronized (monitor()) {
         check_orphaned();
         ResponseDocument.Response target = null;
         // Appends unconditionally; if a response already exists, a second one is added after it,
         // and the getters still see only the first.
         target = (ResponseDocument.Response)get_store().add_element_user(RESPONSE$0);
         return target;
      }
   }

   /**
    * Nested type that reuses the top-level ResponseImpl behaviour while also implementing
    * ResponseDocument.Response.
    */
   public static class ResponseImpl
      extends com.zenlatro.xsd.dps.backoffice.service.impl.ResponseImpl implements ResponseDocument.Response {
      private static final long serialVersionUID = 1L;

      public ResponseImpl(final SchemaType sType) {
         super(sType);
      }
   }
}
