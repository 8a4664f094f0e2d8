/**
* Component of <i>Jacado Jump</i> game.
* A structure to certain extent.
* Stores values of a certain move in the playfield which are used
* when the move is actually being made.
*/
public class Position {
    int column;
    int row;
    int value;

    /**
     * value is copied from the cell when picked. performJump writes it into the destination cell.
     */
    Position(int column, int row, int value) {
        this.column = column;
        this.row = row;
        this.value = value;
    } // Position(int column, int row, int value) {

} // public class Position {
