/*
 * Plain record of a kind, level, value range and cost.
 */
package unnamed;

class Cell {
    byte kind;
    byte level;
    short minValue;
    short maxValue;
    int cost;
}
