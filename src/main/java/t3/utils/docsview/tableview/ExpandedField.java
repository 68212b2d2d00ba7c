package t3.utils.docsview.tableview;

import java.util.Objects;

import t3.utils.document.FieldType;

/**
 * A field that always has a column of the given type, even when no row holds it.
 */
public final class ExpandedField
{
   private final String name;
   private final FieldType fieldType;

   public ExpandedField(String name, FieldType fieldType)
   {
      this.name = name;
      this.fieldType = fieldType;
   }

   public String getName()
   {
      return name;
   }

   public FieldType getFieldType()
   {
      return fieldType;
   }

   @Override
   public boolean equals(Object o)
   {
      return o instanceof ExpandedField && Objects.equals(name, ((ExpandedField)o).name) && fieldType == ((ExpandedField)o).fieldType;
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(name, fieldType);
   }
}
