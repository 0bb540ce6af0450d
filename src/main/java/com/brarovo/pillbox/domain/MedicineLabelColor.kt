/*
 * Sixteen named label colors for marking a medicine; sage is the default in Medicine.
 */
package com.brarovo.pillbox.domain

enum class MedicineLabelColor {
    sage,
    amber,
    clay,
    sky,
    rose,
    lilac,
    mint,
    coral,
    indigo,
    honey,
    slate,
    peach,
    teal,
    plum,
    moss,
    blush,
}
