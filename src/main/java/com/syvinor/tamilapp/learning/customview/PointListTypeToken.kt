/*
 * Captures the generic type of nested point lists so the JSON parser can rebuild them.
 */
package com.syvinor.tamilapp.learning.customview

import com.syvinor.tamilapp.learning.model.PointObj
import com.google.gson.reflect.TypeToken

class PointListTypeToken internal constructor() : TypeToken<ArrayList<ArrayList<PointObj>>>()
