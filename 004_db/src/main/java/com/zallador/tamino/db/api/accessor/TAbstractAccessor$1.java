/*
 * Empty package-private class with no fields or methods.
 */
package com.zallador.tamino.db.api.accessor;

class TAbstractAccessor$1
{
}
