/*
 * XMLBeans string-enumeration value holder for the ProducerStatus schema type, with behaviour
 * inherited from JavaStringEnumerationHolderEx.
 */
package com.zenlatro.xsd.dps.backoffice.service.impl;

import com.zenlatro.xsd.dps.backoffice.service.ProducerStatus;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx;

public class ProducerStatusImpl extends JavaStringEnumerationHolderEx implements ProducerStatus {
   private static final long serialVersionUID = 1L;

   /**
    * Public construction fixes the base flag to false, while the protected constructor lets
    * subclasses pass their own value.
    */
   public ProducerStatusImpl(final SchemaType sType) {
      super(sType, false);
   }

   protected ProducerStatusImpl(final SchemaType sType, final boolean b) {
      super(sType, b);
   }
}
