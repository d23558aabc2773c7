// Stands in for ActiveAndroid's @Column (com.activeandroid.annotation, not served): the column
// name and its UNIQUE rules. A unique column takes the first onUniqueConflicts entry (FAIL when
// none); each unique group takes the entry at the group's index in uniqueGroups.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    String name();

    boolean unique() default false;

    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};
}
