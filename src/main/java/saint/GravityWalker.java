/*
 * Applies gravity and tile collision to a sprite, but only while grounded is true. It moves baseY
 * by velocityY, lands on any blocking tile under its foot span and otherwise speeds up its fall,
 * then pushes baseX out of walls on each side at mid-height and clears velocityX.
 */
package saint;

public final class GravityWalker extends Sprite2 {
    boolean grounded;

    public final void update() {
        if (!grounded) return;
        this.getBounds();
        this.baseY=(this.baseY + this.velocityY);
        // Columns are inset 2 pixels from each edge, so a tile touched only by the outer 2 pixels
        // of either edge is not tested as floor.
        int leftTile = GameScreen.toCellX(this.baseX - this.width / 2 + 2);
        int rightTile = GameScreen.toCellX(this.baseX + this.width / 2 - 2);
        int footTile = GameScreen.toCellY(this.baseY);
        boolean landed = false;
        int column = leftTile;
        while (column <= rightTile) {
            if (Character.blocksVertically(Sprite2.world.tileAttributeAt(column, footTile), this.velocityY)) {
                landed = true;
                this.baseY=(footTile << 4);
                this.velocityY=(0);
                break;
            }
            ++column;
        }

        if (!landed) {
            // Fall speed rises by 6 a tick up to 24: from 0 it goes 6, 12, 18, 24, 24.
            this.velocityY += 6;
            if (this.velocityY >= 24) {
                this.velocityY=(24);
            }
        }

        int rightColumn = GameScreen.toCellX(this.baseX+this.width/2);
        int middleRow = GameScreen.toCellY(this.baseY - this.hitHeight / 2);
        int rightTileId = Sprite2.world.tileAttributeAt(rightColumn, middleRow);
        if (Character.isWall(rightTileId, this)) this.baseX=((rightColumn << 4)-this.width/2);
        int leftColumn = GameScreen.toCellX(this.baseX-this.width/2);
        int leftTileId = Sprite2.world.tileAttributeAt(leftColumn, middleRow);
        // + binds before <<, so leftColumn 5 puts the left edge at 96, just right of the wall
        // tile.
        if (Character.isWall(leftTileId, this)) this.baseX=((leftColumn + 1 << 4)+this.width/2);
        this.velocityX=(0);
    }
}
