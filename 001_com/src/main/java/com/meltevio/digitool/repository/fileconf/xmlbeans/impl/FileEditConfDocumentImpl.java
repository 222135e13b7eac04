/*
 * Implements the typed XMLBeans view of a file_edit_conf document. The document holds a namespaced
 * file_edit_conf element, which holds repeated edit_group children. Each edit_group holds repeated
 * edit_file children and optional group_type and description attributes. Every accessor locks the
 * shared monitor, checks that the object is still attached, then reads or writes through the
 * underlying store by QName, so the content lives in the store rather than in fields. Index-based
 * getters and setters throw IndexOutOfBoundsException when no child sits at the index, and
 * attribute getters fall back to schema defaults.
 */
package com.meltevio.digitool.repository.fileconf.xmlbeans.impl;

import com.meltevio.digitool.repository.fileconf.xmlbeans.EditFile;
import com.meltevio.digitool.repository.fileconf.xmlbeans.FileEditConfDocument;

/**
 * An XML document.
 * This is a document type.
 *
 * This is an atomic type that is a complex type.
 */
public class FileEditConfDocumentImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl
                                      implements FileEditConfDocument
{
    private static final long serialVersionUID = 1L;
    /**
     * Namespace-qualified name of the root element; the children and attributes below use the
     * empty namespace, so a lookup with the wrong QName finds nothing.
     */
    private static final javax.xml.namespace.QName FILEEDITCONF$0 = 
        new javax.xml.namespace.QName("http://www.zenlatro.com/xsd/digitool/repository/file_edit_conf",
                                      "file_edit_conf");
    
    
    /**
     * Hands the schema type to XmlComplexContentImpl; this class keeps no content of its own
     * beyond what the store holds.
     */
    public FileEditConfDocumentImpl( org.apache.xmlbeans.SchemaType sType )
    {
        super( sType );
    }
    
    /**
     * Gets the "file_edit_conf" element
     */
    public FileEditConfDocument.FileEditConf getFileEditConf()
    {
        // Every accessor in this file locks the same monitor, so reads and writes to the store are
        // serialized with other accessors on the same document.
        synchronized( monitor() )
        {
            // Throws if this object is no longer attached to a store, before any store access
            // happens.
            check_orphaned();
            FileEditConfDocument.FileEditConf target = null;
            // Index 0 is the first file_edit_conf child; find_element_user returns null when there
            // is none, and the method then returns null.
            target = ( FileEditConfDocument.FileEditConf )get_store().find_element_user( FILEEDITCONF$0, 0 );
            if( target == null )
            {
                return null;
            }
            
            return target;
        }
    }
    
    /**
     * Sets the "file_edit_conf" element
     */
    public void setFileEditConf( FileEditConfDocument.FileEditConf fileEditConf )
    {
        synchronized( monitor() )
        {
            check_orphaned();
            FileEditConfDocument.FileEditConf target = null;
            // Reuses the first existing element if there is one, so a set replaces content instead
            // of adding a second file_edit_conf.
            target = ( FileEditConfDocument.FileEditConf )get_store().find_element_user( FILEEDITCONF$0, 0 );
            if( target == null )
            {
                // None present yet: append one so there is a target to write into.
                target = ( FileEditConfDocument.FileEditConf )get_store().add_element_user( FILEEDITCONF$0 );
            }
            
            // XmlObject.set copies the argument's value into the store's element, so the caller's
            // object itself is not placed into the tree.
            target.set( fileEditConf );
        }
    }
    
    /**
     * Appends and returns a new empty "file_edit_conf" element
     */
    public FileEditConfDocument.FileEditConf addNewFileEditConf()
    {
        synchronized( monitor() )
        {
            check_orphaned();
            FileEditConfDocument.FileEditConf target = null;
            // Appends even when a file_edit_conf already exists, unlike setFileEditConf, which
            // reuses index 0; the returned element is empty and part of the document.
            target = ( FileEditConfDocument.FileEditConf )get_store().add_element_user( FILEEDITCONF$0 );
            return target;
        }
    }
    /**
     * An XML file_edit_conf element.
     *
     * This is a complex type.
     */
    public static class FileEditConfImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl
                                         implements FileEditConfDocument.FileEditConf
    {
        private static final long serialVersionUID = 1L;
        /**
         * edit_group children are unqualified, with an empty namespace URI, unlike the namespaced
         * root element.
         */
        private static final javax.xml.namespace.QName EDITGROUP$0 = 
            new javax.xml.namespace.QName( "",
                                           "edit_group" );
        
        
        public FileEditConfImpl( org.apache.xmlbeans.SchemaType sType )
        {
            super( sType );
        }
        
        /**
         * Gets array of all "edit_group" elements
         */
        public FileEditConfDocument.FileEditConf.EditGroup[] getEditGroupArray()
        {
            synchronized( monitor() )
            {
                check_orphaned();
                java.util.List targetList = new java.util.ArrayList();
                // find_all_element_users fills the list in document order with the document's own
                // child objects.
                get_store().find_all_element_users( EDITGROUP$0, targetList );
                // Sizing the array to the list lets toArray fill it in place; with zero groups the
                // result is an empty array, never null.
                FileEditConfDocument.FileEditConf.EditGroup[] result = 
                new FileEditConfDocument.FileEditConf.EditGroup[targetList.size( )];
                targetList.toArray( result );
                // A new array is built on each call: replacing its slots does not touch the
                // document, but changing an element inside it does.
                return result;
            }
        }
        
        /**
         * Gets ith "edit_group" element
         */
        public FileEditConfDocument.FileEditConf.EditGroup getEditGroupArray( int i )
        {
            synchronized( monitor() )
            {
                check_orphaned();
                FileEditConfDocument.FileEditConf.EditGroup target = null;
                target = ( FileEditConfDocument.FileEditConf.EditGroup )get_store().find_element_user( EDITGROUP$0, i );
                // Example: with two groups, i = 2 finds nothing, and the method throws
                // IndexOutOfBoundsException instead of returning null.
                if( target == null )
                {
                    throw new java.lang.IndexOutOfBoundsException( );
                }
                
                return target;
            }
        }
        
        /**
         * Returns number of "edit_group" element
         */
        public int sizeOfEditGroupArray()
        {
            synchronized( monitor() )
            {
                check_orphaned();
                // Counts the edit_group children straight from the store, without building an
                // array.
                return get_store().count_elements( EDITGROUP$0 );
            }
        }
        
        /**
         * Sets array of all "edit_group" element
         */
        public void setEditGroupArray( FileEditConfDocument.FileEditConf.EditGroup[] editGroupArray )
        {
            synchronized( monitor() )
            {
                check_orphaned();
                // arraySetterHelper makes the edit_group children match the array in count and
                // order; for example, three existing groups and a one-item array leave one group.
                arraySetterHelper( editGroupArray, EDITGROUP$0 );
            }
        }
        
        /**
         * Sets ith "edit_group" element
         */
        public void setEditGroupArray( int i, FileEditConfDocument.FileEditConf.EditGroup editGroup )
        {
            synchronized( monitor() )
            {
                check_orphaned();
                FileEditConfDocument.FileEditConf.EditGroup target = null;
                target = ( FileEditConfDocument.FileEditConf.EditGroup )get_store().find_element_user( EDITGROUP$0, i );
                // Unlike setFileEditConf, a missing index is an error rather than a cue to append;
                // grow the list with addNewEditGroup or insertNewEditGroup.
                if( target == null )
                {
                    throw new java.lang.IndexOutOfBoundsException( );
                }
                
                // Copies editGroup's value into the group already at index i, so the group keeps
                // its position.
                target.set( editGroup );
            }
        }
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "edit_group" element
         */
        public FileEditConfDocument.FileEditConf.EditGroup insertNewEditGroup( int i )
        {
            synchronized( monitor() )
            {
                check_orphaned();
                FileEditConfDocument.FileEditConf.EditGroup target = null;
                // Inserts at position i and shifts later groups back: with [A, B], i = 1 gives [A,
                // new, B].
                target = ( FileEditConfDocument.FileEditConf.EditGroup )get_store().insert_element_user( EDITGROUP$0, i );
                return target;
            }
        }
        
        /**
         * Appends and returns a new empty value (as xml) as the last "edit_group" element
         */
        public FileEditConfDocument.FileEditConf.EditGroup addNewEditGroup()
        {
            synchronized( monitor() )
            {
                check_orphaned();
                FileEditConfDocument.FileEditConf.EditGroup target = null;
                // Appends after the last edit_group and returns the new empty element for the
                // caller to fill.
                target = ( FileEditConfDocument.FileEditConf.EditGroup )get_store().add_element_user( EDITGROUP$0 );
                return target;
            }
        }
        
        /**
         * Removes the ith "edit_group" element
         */
        public void removeEditGroup( int i )
        {
            synchronized( monitor() )
            {
                check_orphaned();
                // Later groups move down one index, so indexes taken before this call no longer
                // line up.
                get_store().remove_element( EDITGROUP$0, i );
            }
        }
        /**
         * An XML edit_group(@).
         *
         * This is a complex type.
         */
        public static class EditGroupImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl
                                          implements FileEditConfDocument.FileEditConf.EditGroup
        {
            private static final long serialVersionUID = 1L;
            /**
             * edit_file is a child element, while group_type and description are attributes, all
             * three in the empty namespace.
             */
            private static final javax.xml.namespace.QName EDITFILE$0 = 
                new javax.xml.namespace.QName( "",
                                               "edit_file" );
            private static final javax.xml.namespace.QName GROUPTYPE$2 =
                new javax.xml.namespace.QName( "",
                                               "group_type" );
            private static final javax.xml.namespace.QName DESCRIPTION$4 =
                new javax.xml.namespace.QName( "",
                                               "description" );
            
            
            public EditGroupImpl( org.apache.xmlbeans.SchemaType sType )
            {
                super( sType );
            }
            
            /**
             * Gets array of all "edit_file" elements
             */
            public EditFile[] getEditFileArray()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    java.util.List targetList = new java.util.ArrayList();
                    // Collects this group's edit_file children in document order, the same way
                    // getEditGroupArray collects groups.
                    get_store().find_all_element_users( EDITFILE$0, targetList );
                    EditFile[] result = new EditFile[targetList.size( )];
                    targetList.toArray( result );
                    return result;
                }
            }
            
            /**
             * Gets ith "edit_file" element
             */
            public EditFile getEditFileArray( int i )
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    EditFile target = null;
                    // A missing index throws, as for edit_group; with no edit_file children, even
                    // i = 0 throws.
                    target = ( EditFile )get_store().find_element_user( EDITFILE$0, i );
                    if( target == null )
                    {
                        throw new java.lang.IndexOutOfBoundsException( );
                    }
                    
                    return target;
                }
            }
            
            /**
             * Returns number of "edit_file" element
             */
            public int sizeOfEditFileArray()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    return get_store().count_elements( EDITFILE$0 );
                }
            }
            
            /**
             * Sets array of all "edit_file" element
             */
            public void setEditFileArray( EditFile[] editFileArray )
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    // Same replace-all behaviour as setEditGroupArray, applied only to this
                    // group's edit_file children.
                    arraySetterHelper( editFileArray, EDITFILE$0 );
                }
            }
            
            /**
             * Sets ith "edit_file" element
             */
            public void setEditFileArray( int i, EditFile editFile )
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    EditFile target = null;
                    target = ( EditFile )get_store().find_element_user( EDITFILE$0, i );
                    if( target == null )
                    {
                        throw new java.lang.IndexOutOfBoundsException( );
                    }
                    
                    // Copies editFile's value into the existing edit_file at index i, which must
                    // already exist.
                    target.set( editFile );
                }
            }
            
            /**
             * Inserts and returns a new empty value (as xml) as the ith "edit_file" element
             */
            public EditFile insertNewEditFile( int i )
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    EditFile target = null;
                    // Inserts at index i and shifts the later edit_file children back by one.
                    target = ( EditFile )get_store().insert_element_user( EDITFILE$0, i );
                    return target;
                }
            }
            
            /**
             * Appends and returns a new empty value (as xml) as the last "edit_file" element
             */
            public EditFile addNewEditFile()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    EditFile target = null;
                    // Adds the new empty edit_file after the last one in this group only.
                    target = ( EditFile )get_store().add_element_user( EDITFILE$0 );
                    return target;
                }
            }
            
            /**
             * Removes the ith "edit_file" element
             */
            public void removeEditFile( int i )
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    // Later edit_file children move down one index after the removal.
                    get_store().remove_element( EDITFILE$0, i );
                }
            }
            
            /**
             * Gets the "group_type" attribute
             */
            public java.lang.String getGroupType()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    org.apache.xmlbeans.SimpleValue target = null;
                    // Checks first for the attribute actually written on this element.
                    target = ( org.apache.xmlbeans.SimpleValue )get_store().find_attribute_user( GROUPTYPE$2 );
                    if( target == null )
                    {
                        // If it is absent, falls back to the schema's default for group_type, when
                        // the schema declares one.
                        target = ( org.apache.xmlbeans.SimpleValue )get_default_attribute_value( GROUPTYPE$2 );
                    }
                    
                    if( target == null )
                    {
                        // Neither written nor defaulted: the caller gets null, not an empty
                        // string.
                        return null;
                    }
                    
                    return target.getStringValue();
                }
            }
            
            /**
             * Gets (as xml) the "group_type" attribute
             */
            public org.apache.xmlbeans.XmlString xgetGroupType()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    org.apache.xmlbeans.XmlString target = null;
                    target = ( org.apache.xmlbeans.XmlString )get_store().find_attribute_user( GROUPTYPE$2 );
                    if( target == null )
                    {
                        target =
                            ( org.apache.xmlbeans.XmlString )get_default_attribute_value( GROUPTYPE$2 );
                    }
                    
                    // Returns null when the attribute is neither written nor defaulted, since no
                    // null check comes between the lookup and the return.
                    return target;
                }
            }
            
            /**
             * True if has "group_type" attribute
             */
            public boolean isSetGroupType()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    // Only an attribute written on the element counts; a schema default does not,
                    // so this can be false while getGroupType still returns a value.
                    return get_store().find_attribute_user( GROUPTYPE$2 ) != null;
                }
            }
            
            /**
             * Sets the "group_type" attribute
             */
            public void setGroupType( java.lang.String groupType )
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    org.apache.xmlbeans.SimpleValue target = null;
                    target = ( org.apache.xmlbeans.SimpleValue )get_store().find_attribute_user( GROUPTYPE$2 );
                    // Adds the attribute only when it is missing, so repeated sets overwrite one
                    // attribute instead of duplicating it.
                    if( target == null )
                    {
                        target =
                            ( org.apache.xmlbeans.SimpleValue )get_store().add_attribute_user( GROUPTYPE$2 );
                    }
                    
                    target.setStringValue( groupType );
                }
            }
            
            /**
             * Sets (as xml) the "group_type" attribute
             */
            public void xsetGroupType( org.apache.xmlbeans.XmlString groupType )
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    org.apache.xmlbeans.XmlString target = null;
                    target = ( org.apache.xmlbeans.XmlString )get_store().find_attribute_user( GROUPTYPE$2 );
                    if( target == null )
                    {
                        target =
                            ( org.apache.xmlbeans.XmlString )get_store().add_attribute_user( GROUPTYPE$2 );
                    }
                    
                    // Copies the given XmlString's value into the found or newly added attribute.
                    target.set( groupType );
                }
            }
            
            /**
             * Unsets the "group_type" attribute
             */
            public void unsetGroupType()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    // After removal, getGroupType falls back to the schema default again, and
                    // isSetGroupType returns false.
                    get_store().remove_attribute( GROUPTYPE$2 );
                }
            }
            
            /**
             * Gets the "description" attribute
             */
            public java.lang.String getDescription()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    org.apache.xmlbeans.SimpleValue target = null;
                    // Same lookup order as getGroupType: the written attribute, then the schema
                    // default, then null.
                    target = ( org.apache.xmlbeans.SimpleValue )get_store().find_attribute_user( DESCRIPTION$4 );
                    if( target == null )
                    {
                        target = ( org.apache.xmlbeans.SimpleValue )get_default_attribute_value( DESCRIPTION$4 );
                    }
                    
                    if( target == null )
                    {
                        return null;
                    }
                    
                    return target.getStringValue();
                }
            }
            
            /**
             * Gets (as xml) the "description" attribute
             */
            public org.apache.xmlbeans.XmlString xgetDescription()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    org.apache.xmlbeans.XmlString target = null;
                    target = ( org.apache.xmlbeans.XmlString )get_store().find_attribute_user( DESCRIPTION$4 );
                    if( target == null )
                    {
                        target =
                            ( org.apache.xmlbeans.XmlString )get_default_attribute_value( DESCRIPTION$4 );
                    }
                    
                    // As with xgetGroupType, this can be null when description is neither written
                    // nor defaulted.
                    return target;
                }
            }
            
            /**
             * True if has "description" attribute
             */
            public boolean isSetDescription()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    // A schema default for description does not count as set here.
                    return get_store().find_attribute_user( DESCRIPTION$4 ) != null;
                }
            }
            
            /**
             * Sets the "description" attribute
             */
            public void setDescription( java.lang.String description )
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    org.apache.xmlbeans.SimpleValue target = null;
                    target = ( org.apache.xmlbeans.SimpleValue )get_store().find_attribute_user( DESCRIPTION$4 );
                    // Reuses the existing description attribute when present, so a set never adds
                    // a second one.
                    if( target == null )
                    {
                        target =
                            ( org.apache.xmlbeans.SimpleValue )get_store().add_attribute_user( DESCRIPTION$4 );
                    }
                    
                    target.setStringValue( description );
                }
            }
            
            /**
             * Sets (as xml) the "description" attribute
             */
            public void xsetDescription( org.apache.xmlbeans.XmlString description )
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    org.apache.xmlbeans.XmlString target = null;
                    target = ( org.apache.xmlbeans.XmlString )get_store().find_attribute_user( DESCRIPTION$4 );
                    if( target == null )
                    {
                        target =
                            ( org.apache.xmlbeans.XmlString )get_store().add_attribute_user( DESCRIPTION$4 );
                    }
                    
                    // Copies the XmlString's value into the attribute rather than keeping the
                    // passed object.
                    target.set( description );
                }
            }
            
            /**
             * Unsets the "description" attribute
             */
            public void unsetDescription()
            {
                synchronized( monitor() )
                {
                    check_orphaned();
                    // After this, getDescription returns the schema default or null.
                    get_store().remove_attribute( DESCRIPTION$4 );
                }
            }
        }
    }
}
