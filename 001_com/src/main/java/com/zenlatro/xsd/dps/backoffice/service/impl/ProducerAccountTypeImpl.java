/*
 * XMLBeans string-enumeration value holder for the ProducerAccountType schema type; all value
 * handling comes from JavaStringEnumerationHolderEx, and both constructors only forward the schema
 * type and flag.
 */
package com.zenlatro.xsd.dps.backoffice.service.impl;

import com.zenlatro.xsd.dps.backoffice.service.ProducerAccountType;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx;

public class ProducerAccountTypeImpl extends JavaStringEnumerationHolderEx implements ProducerAccountType {
   private static final long serialVersionUID = 1L;

   /**
    * The public constructor always passes false as the base flag; subclasses use the protected one
    * to choose it.
    */
   public ProducerAccountTypeImpl(final SchemaType sType) {
      super(sType, false);
   }

   protected ProducerAccountTypeImpl(final SchemaType sType, final boolean b) {
      super(sType, b);
   }
}
