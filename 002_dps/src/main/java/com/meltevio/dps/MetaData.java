package com.meltevio.dps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for metaData complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "metaData")
public class MetaData {

}
