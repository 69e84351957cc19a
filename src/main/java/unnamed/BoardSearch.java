package unnamed;

import java.util.Vector;

public abstract class BoardSearch
{
public final BoardVariant board;
public boolean whiteToMove=true;
//whether the current move list consists of captures
private boolean forced;

//padded 14x14 grid; 1 marks cells off the board
private final int[]cells=new int[196];
private boolean extended;
private static final int[]diagForwardDirs={13,15};
private static final int[]diagBackwardDirs={-13,-15};
private static final int[]diagDirs={-13,-15,13,15};
private static final int[]forwardDirs={-1,14,1};
private static final int[]backwardDirs={-1,-14,1};
private static final int[]orthoDirs={-14,-1,14,1};
private static final int[]allDirs={-14,-15,-1,13,14,15,1,-13};
private int lastRowStart; //used to check king status
private int firstRowEnd;
//directions a king moves and captures in
private int[]kingDirs;
//directions a man captures in
private int[]manCaptureDirs;

//seems easier to treat each game by special case 
private int gameType;
private boolean hasKings;
private boolean shortKingMoves;
private int ruleMode;
private int promotionMode;
private boolean shortKingCaptures;
private boolean landsRightBehind;
private boolean giveAway;
private boolean menCaptureKings;
private int manStepMode;
private int manCaptureMode;
private int targetWeight;
private int capturedMark;

private int entrySize=1<<6;
private int[]moveBuffer=new int[9000];
//stack pointer
private int bufferTop;
private int[]pieceCells; 
private final int[]pieceIndex=new int[cells.length];
private final int[]touched=new int[1<<6];
private int touchedCount;
private final Vector lines=new Vector();
private boolean recording;
//capture directions of the lines being recorded, kept beside moveBuffer at the same offsets
private int[]captureDirs=new int[moveBuffer.length];
private int bestLength;
private int bestKings;
private boolean bestByKing;
private int bestFirstKing;
private int saveBase;
private int ownMask;
private int enemyUnit;
private int enemyMask;
private volatile boolean stopped;
private int target;
private int depthLimit;
private int currentDepth;
//points to a place in previous PV
private int pvIndex;
private final int[]whiteWeights=new int[cells.length];
private final int[]blackWeights=new int[cells.length];
private final int[]stackScores=new int[2048];
private int kingValue;
private int randomBonus;
private int randomMove;

public BoardSearch()
{board=new BoardVariant(2);
BoardVariant.fillStackScores(stackScores);
initState();
rebuildCells();}

public final int getWidth()
{return board.getWidth();}

public final int getHeight()
{return board.getHeight();}

public final int getKind()
{return board.kind;}

public final void setKind(int value)
{if(board.kind==value||!RangeCheck.isValidKind(value))
return;
board.setKind(value);
initState();
rebuildCells();}

public final void setWhiteToMove(boolean value)
{if(whiteToMove==value)
return;
whiteToMove=value;
updatePieceCells();}

public final int getLineCount()
{return lines.size();}

public final int[]getLine(int value)
{return(int[])lines.elementAt(value);}

public final void makeMove(int value)
{if(value<0||value>=getLineCount())
{MathUtil.printCode(400);
return;}
applyMove(findMoveOfLine(value)*entrySize,forced);
whiteToMove=!whiteToMove;
updatePieceCells();}

public final void readCell(int x,int y,CaptureMask out)
{int cell;
if(board.isPlayable(x,y))
{cell=cells[coordToIndex(x,y)];
if(cell==0)
out.clear();
else decodeCell(cell,out);}
else out.clear();}

public final int getResult()
{switch(board.getGameType())
{case 1:
{bufferTop=0;
return evaluateEnds();}
case 3:
{int n=getPositionStatus();
if(n==0&&getLineCount()==0)
n=whiteToMove?2:1;
return n;}
default:
// With no moves left, the mover loses (2 when white is to move), unless isGiveAway reverses it.
return getLineCount()>0?0:
board.isGiveAway()^!whiteToMove?
1:2;}}

/**
 * This lists the grid index of every cell holding a piece, with pieceIndex as its inverse. Captured
 * entries are later negated, not removed.
 */
public void updatePieceCells()
{int index=0;
int value;
int[]found=new int[board.primaryCount*2];
for(int k=cells.length;k>0;)
if((value=cells[--k])!=0&&value!=1)
found[index++]=k;
pieceCells=new int[index];
System.arraycopy(found,0,pieceCells,0,pieceCells.length);
MathUtil.shuffle(pieceCells);
// These arrays are static, so the shuffle changes move order for every instance.
MathUtil.shuffle(diagForwardDirs);
MathUtil.shuffle(diagBackwardDirs);
MathUtil.shuffle(forwardDirs);
MathUtil.shuffle(backwardDirs);
for(int k=pieceCells.length;k>0;)
{value=pieceCells[--k];
pieceIndex[value]=k;}
collectLines();}

private int findMoveOfLine(int line)
{for(int i=0,length=getMoveCount();i<length;i++)
if((line-=buildLines(i).size())<0)
return i;
return-1;}

private int getMoveCount()
{return bufferTop/entrySize;}

private Vector buildLines(int move)
{int base=move*entrySize;
int startCell=packCell(moveBuffer[base]);
int endCell=packCell(moveBuffer[base+1]);
int pathLength=moveBuffer[base+5];
Vector out;
int[]array;
//simple step
if(!forced||pathLength==1)
{out=new Vector(1);
out.addElement(new int[]{startCell,endCell});
return out;}
int cell1;
int cell2;
int dir1;
int dir2;
int pathCount;
boolean firstCandidate;
int landing;
int slot;
int spot;
out=new Vector();
//reconstruct the landing cells between consecutive captures, last one first
for(int j=0,a=base+(6+(pathLength-2<<1));j<pathLength-1;j+=1)
{cell1=pieceCells[moveBuffer[a]];
cell2=pieceCells[moveBuffer[a+2]];
dir1=captureDirs[a];
dir2=captureDirs[a+2];
pathCount=out.size();
firstCandidate=true;
//scan out possible targets
while(true)
{if((spot=cells[cell1+=dir1])==1)
break;
spot=cell2;
while(cells[spot-=dir2]!=1&&spot!=cell1);
if(spot==cell1)
{landing=packCell(spot);
if(j==0)
{array=new int[pathLength+1];
array[0]=startCell;
array[pathLength-1]=landing;
array[pathLength]=endCell;
out.addElement(array);
continue;}
// A path holds the start, the landing cells and the end, pathLength+1 cells, with earlier landings
// in lower slots.
slot=pathLength-1-j;
//the first candidate fills the existing paths, later ones branch copies
if(firstCandidate)
{for(int k=0;k<out.size();k++)
((int[])out.elementAt(k))[slot]=landing;
firstCandidate=false;}
else for(int k=0;k<pathCount;k++)
{array=new int[pathLength+1];
System.arraycopy(out.elementAt(k),0,
array,0,array.length);
array[slot]=landing;
out.addElement(array);}}}
a-=2;}
return out;}

private int countLinesUpTo(int move)
{int output=0;
for(int i=0;i<move;i++)
output+=buildLines(i).size();
return output;}

private void collectLines()
{recording=true;
bufferTop=0;
switch(gameType)
{case 1:
forced=false;
// A finished race offers no moves.
if(evaluateEnds()!=0)
{bufferTop=0;}
break;
case 3:
resetSearch(true);
generateCaptures();
whiteToMove=!whiteToMove;
resetSearch(false);
generateCaptures();
whiteToMove=!whiteToMove;
forced=bufferTop!=0;
if(!forced&&getPositionStatus()==0)
{resetSearch(false);
generateMoves();
whiteToMove=!whiteToMove;
resetSearch(false);
generateMoves();
whiteToMove=!whiteToMove;}
break;
default:
resetSearch(true);
generateCaptures();
forced=bufferTop!=0;
if(!forced)
generateMoves();}
lines.removeAllElements();
for(int i=0;i<getMoveCount();i++)
{Vector paths=buildLines(i);
for(int j=0;j<paths.size();j++)
lines.addElement(paths.elementAt(j));}
recording=false;}

private int packCell(int value)
{int sx=value%14-1;
int sy=value/14-1;
if(board.isPlayable(sx,sy))
return CoordPacker.pack(sx,sy);
return-1;}

/**
 * Along a row the offset is ±1, along a column ±14, and diagonally ±13 or ±15. (0,0) maps to 15.
 */
private static int coordToIndex(int x,int y)
{return(y+1)*14+x+1;}

/**
 * Bits 28-31 count pieces of the side with 0x800000 clear, and bits 24-27 count the other side's.
 * Bit 0 marks a king. For 0x12000003, leftRun is 1, rightRun is 2 and bits is 3.
 */
private void decodeCell(int value,CaptureMask out)
{out.whiteOnTop=(value&0x800000)==0;
out.kingBits=value&0x7FFFFF;
out.whiteCount=(value&0xF0000000)>>>28;
out.blackCount=(value&0xF000000)>>>24;}

private void initState()
{lastRowStart=coordToIndex(0,getHeight()-1);
firstRowEnd=coordToIndex(getWidth()-1,0);
switch(board.getKingDirMode())
{case 1:
kingDirs=orthoDirs;
break;
case 2:
kingDirs=allDirs;
break;
default: kingDirs=diagDirs;}
gameType=board.getGameType();
hasKings=board.hasKings();
ruleMode=board.getPattern();
shortKingMoves=board.hasShortKingMoves();
promotionMode=board.getPromotionMode();
shortKingCaptures=board.hasShortKingCaptures();
landsRightBehind=board.kingsLandRightBehind();
giveAway=board.isGiveAway();
menCaptureKings=board.menCaptureKings();
manStepMode=board.getManStepMode();
manCaptureMode=board.getManCaptureMode();
capturedMark=board.keepsCapturedPieces()?1:0;
kingValue=board.getKingValue();
int width=getWidth()-1;
int height=getHeight()-1;
int index;
for(int x=0;x<getWidth();x++)
for(int y=0;y<getHeight();y++)
if(board.isPlayable(x,y))
{index=coordToIndex(x,y);
whiteWeights[index]=board.getCellWeight(x,y);
// The second side's weights mirror the first's through the centre and are negated, so evaluate
// scores from white's side.
blackWeights[index]=-board.getCellWeight(width-x,height-y);}
//total weight of the target cells
if(gameType==1)
{targetWeight=0;
for(int x=0;x<getWidth();x++)
for(int y=0;y<getHeight();y++)
if(board.getCellType(x,y)==2)
targetWeight+=whiteWeights[coordToIndex(x,y)];}
entrySize=computeStride(board,extended?7:3);}

private static int computeStride(BoardVariant variant,int difficulty)
{int output;
switch(variant.getGameType())
{case 1:
output=4;
break;
case 4:
output=12;
break;
default: output=(variant.primaryCount*2+6);}
// Each entry holds six header fields plus a pair per capture. It needs at least extendedDepth+1
// ints because the same stride holds a line of offsets ended by -1.
return MathUtil.max(output,
variant.getTiming(difficulty).extendedDepth+1);}

public final void clearCells()
{int value;
for(int k=cells.length;k>0;)
{value=packCell(--k)==-1?1:0;
if(cells[k]!=value)
cells[k]=value;}}

public final void rebuildCells()
{clearCells();
for(int x=0;x<getWidth();x++)
for(int y=0;y<getHeight();y++)
{int value;
int cellType=board.getCellType(x,y);
switch(cellType)
{case 1: value=0x10000000;
break;
case 2: value=0x1800000;
break;
default:value=0;}
if(value==0)
continue;
cells[coordToIndex(x,y)]=value;}
setWhiteToMove(board.whiteMovesFirst());
updatePieceCells();}

/**
 * ownMask selects the mover's pieces. enemyUnit and enemyMask address the opponent's count, which a
 * capture lowers.
 */
private void resetSearch(boolean value)
{if(value)
{bestLength=0;
bestKings=0;
bestByKing=false;
bestFirstKing=1000;
saveBase=bufferTop;}
if(whiteToMove)
{ownMask=0;
enemyUnit=0x1000000;
enemyMask=0xF000000;}
else
{ownMask=0x800000;
enemyUnit=0x10000000;
enemyMask=0xF0000000;}}

private void generateMoves()
{int[]dirs;
if(manStepMode==1)
dirs=whiteToMove?forwardDirs:backwardDirs;
else dirs=whiteToMove?diagForwardDirs:diagBackwardDirs;
for(int i=pieceCells.length;i>0;)
{int from;
int piece;
if((from=pieceCells[--i])<0||
((piece=cells[from])&0x800000)!=ownMask)
continue;
//men step in their forward directions
if((piece&1)==0)
{for(int k=dirs.length;k>0;)
if(cells[from+dirs[--k]]==0)
{moveBuffer[bufferTop]=from;
moveBuffer[bufferTop+1]=from+dirs[k];
moveBuffer[bufferTop+2]=piece;
moveBuffer[bufferTop+3]=i;
bufferTop+=entrySize;}}
else for(int k=kingDirs.length;k>0;)
if(shortKingMoves)
{if(cells[from+kingDirs[--k]]==0)
{moveBuffer[bufferTop]=from;
moveBuffer[bufferTop+1]=from+kingDirs[k];
moveBuffer[bufferTop+2]=piece;
moveBuffer[bufferTop+3]=i;
bufferTop+=entrySize;}}
//kings slide until blocked
else
{int direction=kingDirs[--k];
int spot=from;
while(cells[spot+=direction]==0)
{moveBuffer[bufferTop]=from;
moveBuffer[bufferTop+1]=spot;
moveBuffer[bufferTop+2]=piece;
moveBuffer[bufferTop+3]=i;
bufferTop+=entrySize;}}}}

private void generateCaptures()
{switch(manCaptureMode)
{case 0: manCaptureDirs=
whiteToMove?diagForwardDirs:diagBackwardDirs;
break;
case 2: manCaptureDirs=
whiteToMove?forwardDirs:backwardDirs;
break;
default: manCaptureDirs=diagDirs;}
for(int i=pieceCells.length;i>0;)
{int from;
int piece;
if((from=pieceCells[--i])<0||
((piece=cells[from])&0x800000)!=ownMask)
continue;
//captures by men
if((piece&1)==0)
for(int k=manCaptureDirs.length;k>0;)
{int way=manCaptureDirs[--k];
int jumped;
if((jumped=cells[from+way])==0||
jumped==1||(jumped&0x800000)==ownMask)
continue;
if(cells[from+way+way]!=0)
continue;
//men may only capture kings when allowed
if(!menCaptureKings&&(jumped&1)!=0)
continue;
//temporarily remove
cells[from]=0;
// The man is off its cell while the chain is searched, so the chain may cross or end on its start
// cell.
moveBuffer[bufferTop]=from;
moveBuffer[bufferTop+2]=piece;
moveBuffer[bufferTop+3]=i;
recordManCapture(from+way,way,6);
cells[from]=piece;}
//captures by kings
else for(int k=kingDirs.length;k>0;)
{int direction=kingDirs[--k];
int spot=from;
int jumped;
//short kings only look at the adjacent cell
if(shortKingCaptures)
{if((jumped=cells[spot+=direction])==0)
continue;}
else while((jumped=cells[spot+=direction])==0);
if(jumped==1||(jumped&0x800000)==ownMask)
continue;
if(cells[spot+direction]!=0)
continue;
//temporarily remove
cells[from]=0;
moveBuffer[bufferTop]=from;
moveBuffer[bufferTop+2]=piece;
moveBuffer[bufferTop+3]=i;
recordKingCapture(spot,direction,6);
cells[from]=piece;}}}

private void recordManCapture(int jumped,int step,int depth)
{int next=jumped+step;
boolean promote=false;
//the capture reaches the promotion row
if(whiteToMove&&next>=lastRowStart||
!whiteToMove&&next<=firstRowEnd)
switch(promotionMode)
{case 1:
{//the capture ends here
int slot=bufferTop+depth;
moveBuffer[slot]=pieceIndex[jumped];
moveBuffer[slot+1]=cells[jumped];
if(ruleMode!=0)
{if(shouldPrune(depth))
return;}
if(recording)
storeCaptureDir(step,depth);
moveBuffer[bufferTop+1]=next;
moveBuffer[bufferTop+4]=
hasKings?1:0;
//finally writing to output
moveBuffer[bufferTop+5]=(depth-4)>>1;
// Only depth fields are copied, so the next entry inherits the shared capture prefix, and a
// sibling overwrites the pair at depth.
System.arraycopy(moveBuffer,bufferTop,
moveBuffer,bufferTop+entrySize,depth);
if(recording)
copyCaptureDirs();
bufferTop+=entrySize;
return;}
case 2:
promote=true;
break;
default:
//the capture continues as a king
recordKingCapture(jumped,step,depth);
return;}
if(recording)
storeCaptureDir(step,depth);
//take the captured piece off the board
int piece=cells[jumped];
// This lowers the opponent's count by one. At zero, the cell becomes capturedMark if nothing remains,
// or 1 if other pieces do, so the cell cannot be jumped again in this chain.
int rest=piece-enemyUnit;
if((rest&enemyMask)==0)
if((rest&~0xFFFFFF)==0)
cells[jumped]=capturedMark;
else cells[jumped]=1;
else cells[jumped]=rest;
int slot=bufferTop+depth;
moveBuffer[slot]=pieceIndex[jumped];
moveBuffer[slot+1]=piece;
boolean continued=false;
//look for further captures from the landing cell
for(int i=manCaptureDirs.length;i>0;)
{int way=manCaptureDirs[--i];
if(way==-step)
continue;
int other=cells[next+way];
if(other==0||other==1||(other&0x800000)==ownMask)
continue;
else if(cells[next+way+way]!=0)
continue;
else if(!menCaptureKings&&(other&1)!=0)
continue;
recordManCapture(next+way,way,depth+2);
continued=true;}
cells[jumped]=piece;
if(!continued)
{if(ruleMode!=0)
{if(shouldPrune(depth))
return;}
moveBuffer[bufferTop+1]=next;
moveBuffer[bufferTop+4]=
promote?1:0;
//finally writing to output
moveBuffer[bufferTop+5]=(depth-4)>>1;
System.arraycopy(moveBuffer,bufferTop,
moveBuffer,bufferTop+entrySize,depth);
if(recording)
copyCaptureDirs();
bufferTop+=entrySize;}}

//remembers the direction of a capture step
private void storeCaptureDir(int step,int depth)
{captureDirs[bufferTop+depth]=step;}

private void copyCaptureDirs()
{System.arraycopy(captureDirs,bufferTop,
captureDirs,bufferTop+entrySize,entrySize);}

private void restoreCaptureDirs()
{System.arraycopy(captureDirs,bufferTop,
captureDirs,0,entrySize);}

/**
 * Returns true when the finished capture loses to the best so far under ruleMode.
 */
private boolean shouldPrune(int depth)
{boolean better=false;
boolean byKing=false;
int kings=0;
int firstKing=1000;
//longer captures first
if(ruleMode!=3)
{if(depth<bestLength)
return true;
better=depth>bestLength;}
//then captures made by a king
if(ruleMode==3||
ruleMode==4)
{byKing=(moveBuffer[bufferTop+2]&1)!=0;
if(!better)
{if(!byKing&&bestByKing)
return true;
better=byKing&&!bestByKing;}}
//then captures taking more kings
if(ruleMode==2||
ruleMode==4)
{int capture=(depth-4)>>1;
int slot=bufferTop+depth+1;
while(capture>0)
{if((moveBuffer[slot]&1)!=0)
{kings++;
firstKing=capture;}
slot-=2;
capture--;}
if(!better)
{if(kings<bestKings)
return true;
better=kings>bestKings;}}
//then the earliest captured king
if(ruleMode==4&&
!better)
{if(firstKing>bestFirstKing)
return true;
better=firstKing<bestFirstKing;}
// A strictly better capture drops every entry gathered since saveBase by moving the current one
// down to it. Equal captures are kept side by side.
if(better)
{bestLength=depth;
bestByKing=byKing;
bestKings=kings;
bestFirstKing=firstKing;
if(bufferTop!=saveBase)
{System.arraycopy(moveBuffer,bufferTop,
moveBuffer,saveBase,depth+2);
// While recording, saveBase is 0 because collectLines clears bufferTop before resetSearch(true),
// so copying the directions to index 0 matches the moved entry.
if(recording)
restoreCaptureDirs();
bufferTop=saveBase;}}
return false;}

private void recordKingCapture(int jumped,int step,int depth)
{if(recording)
storeCaptureDir(step,depth);
int a;
int b;
int landing=jumped;
int content;
boolean continued=false;
//take the captured piece off the board
int piece=cells[jumped];
int rest=piece-enemyUnit;
if((rest&enemyMask)==0)
if((rest&~0xFFFFFF)==0)
cells[jumped]=capturedMark;
else cells[jumped]=1;
else cells[jumped]=rest;
int slot=bufferTop+depth;
moveBuffer[slot]=pieceIndex[jumped];
moveBuffer[slot+1]=piece;
// A long king tries every other line from every empty landing cell. The straight line counts only
// with landsRightBehind, and then only the first landing cell is used.
if(!shortKingCaptures)
{//try turning onto another line from every landing cell
while(true)
{if((content=cells[landing+=step])!=0)
break;
for(int i=kingDirs.length;i>0;)
if((a=kingDirs[--i])==-step)
continue;
else if(a==step&&!landsRightBehind)
continue;
else
{b=landing;
while((content=cells[b+=a])==0)
continue;
if(content==1||(content&0x800000)==ownMask)
continue;
else if(cells[b+a]!=0)
continue;
else
{recordKingCapture(b,a,depth+2);
continued=true;}}
if(landsRightBehind)
{landing=jumped+(step<<1);
break;}}
if(content==1||(content&0x800000)==ownMask)
{}
else if(cells[landing+step]!=0)
{}
else if(!landsRightBehind)
{recordKingCapture(landing,step,depth+2);
continued=true;}}
else
{landing+=step;
for(int i=kingDirs.length;i>0;)
if((a=kingDirs[--i])==-step)
continue;
else
{b=landing+a;
if((content=cells[b])==0||content==1
||(content&0x800000)==ownMask)
continue;
else if(cells[b+a]!=0)
continue;
else
{recordKingCapture(b,a,depth+2);
continued=true;}}}
//reset
cells[jumped]=piece;
// A king that can keep capturing gets no entry here. Only chains that end are recorded.
if(!continued)
{if(ruleMode!=0)
{if(shouldPrune(depth))
return;}
//the capturing piece is a king
moveBuffer[bufferTop+4]=1;
//finally writing to output
moveBuffer[bufferTop+5]=(depth-4)>>1;
if(shortKingCaptures)
{moveBuffer[bufferTop+1]=landing;
System.arraycopy(moveBuffer,bufferTop,
moveBuffer,bufferTop+entrySize,depth);
if(recording)
copyCaptureDirs();
bufferTop+=entrySize;
return;}
//one move for every free cell behind the captured piece
while(jumped!=(landing-=step))
{moveBuffer[bufferTop+1]=landing;
// Copying depth+2 fields carries the current capture pair into the next entry, which differs only
// in its landing cell.
System.arraycopy(moveBuffer,bufferTop,
moveBuffer,bufferTop+entrySize,depth+2);
if(recording)
copyCaptureDirs();
bufferTop+=entrySize;}}}

//generates step and hop moves and reports which side has filled its target cells
private int evaluateEnds()
{int own=whiteToMove?0x10000000:0x1800000;
int whiteSum=0;
int blackSum=0;
for(int i=pieceCells.length;i>0;)
{int cell;
int piece;
if((cell=pieceCells[--i])<0)
continue;
if((piece=cells[cell])==0x10000000)
whiteSum+=whiteWeights[cell];
else blackSum+=blackWeights[cell];
if(piece!=own)
continue;
touchedCount=0;
for(int k=orthoDirs.length;k>0;)
{int way=orthoDirs[--k];
int near=cell+way;
int other;
if((other=cells[near])==0)
{moveBuffer[bufferTop]=cell;
moveBuffer[bufferTop+1]=near;
moveBuffer[bufferTop+2]=piece;
moveBuffer[bufferTop+3]=i;
bufferTop+=entrySize;
continue;}
int far=near+way;
if(other!=1&&cells[far]==0)
{moveBuffer[bufferTop]=cell;
moveBuffer[bufferTop+1]=far;
moveBuffer[bufferTop+2]=piece;
moveBuffer[bufferTop+3]=i;
bufferTop+=entrySize;
//mark visited landing cells so that hops do not loop
cells[far]=1;
touched[touchedCount++]=far;
addJumpChain(far,way);}}
while(touchedCount>0)
cells[touched[--touchedCount]]=0;}
// Returns 1 when white's weights reach targetWeight, 2 when the other side's reach -targetWeight, 3
// for both, and 0 otherwise.
if(whiteSum==targetWeight)
{if(blackSum==-targetWeight)
return 3;
return 1;}
if(blackSum==-targetWeight)
return 2;
return 0;}

private void addJumpChain(int position,int lastWay)
{for(int k=orthoDirs.length;k>0;)
{int way=orthoDirs[--k];
if(way==-lastWay)
continue;
int near=position+way;
int other=cells[near];
int far=near+way;
if(other!=0&&other!=1&&cells[far]==0)
{System.arraycopy(moveBuffer,bufferTop-entrySize,
moveBuffer,bufferTop,4);
// A hop-chain entry keeps the from cell, piece and index of the previous entry. Only the
// destination changes.
moveBuffer[bufferTop+1]=far;
bufferTop+=entrySize;
cells[far]=1;
touched[touchedCount++]=far;
addJumpChain(far,way);}}}

private int getPositionStatus()
{boolean hasWhite=false;
boolean hasBlack=false;
int cell;
for(int i=pieceCells.length;i>0;)
if((cell=pieceCells[--i])<=0)
continue;
else if((cells[cell]&0x800000)==0)
hasWhite=true;
else hasBlack=true;
if(hasWhite)
{if(hasBlack)
return 0;
return 1;}
if(hasBlack)
return 2;
return 3;}

public final synchronized void prepareSearch()
{stopped=false;
depthLimit=3;
target=3;}

public final synchronized void stopSearch()
{stopped=true;}

public final int findBestMove(int difficulty)
{switch(getMoveCount())
{case 0: return-1;
case 1: return 0;}
TimeControl timing=board.getTiming(difficulty);
//the search plays moves on the board itself, so a failed search puts the position back
int[]savedCells=new int[cells.length];
int[]savedIndex=new int[pieceIndex.length];
int[]savedPieces=new int[pieceCells.length];
System.arraycopy(cells,0,savedCells,0,cells.length);
System.arraycopy(pieceIndex,0,savedIndex,0,pieceIndex.length);
System.arraycopy(pieceCells,0,savedPieces,0,pieceCells.length);
boolean savedSide=whiteToMove;
// Root moves are generated from offset entrySize, so move i sits at (i+1)*entrySize, and slot 0
// holds the root line.
int best=entrySize+MathUtil.randomBelow(getMoveCount())*entrySize;
//a randomly chosen root move gets a bonus so that play varies
randomMove=best;
randomBonus=board.getRandomBonus(difficulty);
try
{currentDepth=1;
while(true)
{if(depthLimit<=4)
pvIndex=-1;
bufferTop=entrySize;
int score=alphaBeta(-100000,
100000,false);
synchronized(this)
{if(!stopped)
{if(bufferTop>entrySize)
{System.arraycopy(moveBuffer,
bufferTop-entrySize,moveBuffer,0,
entrySize);
pvIndex=0;
best=moveBuffer[0];
MathUtil.requireTrue(best>0);}
// Deepening stops once target reaches extendedDepth or the score is within 100 of a win or loss.
if(target<timing.extendedDepth&&
MathUtil.abs(score)<=MathUtil.abs(-100000)-100)
{depthLimit+=depthLimit==3?1:2;
if(depthLimit>timing.maxDepth)
depthLimit=timing.maxDepth;
target=depthLimit*timing.extendedDepth/timing.maxDepth;
continue;}}}
break;}
collectLines();
// Regenerating from offset 0 gives the search's order only if the search left pieceCells and the
// direction arrays as they were. The result is the first line of the chosen move.
return countLinesUpTo(best/entrySize-1);}
catch(Throwable t)
{MathUtil.printError(t);
System.arraycopy(savedCells,0,cells,0,cells.length);
System.arraycopy(savedIndex,0,pieceIndex,0,pieceIndex.length);
pieceCells=savedPieces;
whiteToMove=savedSide;
collectLines();
return 0;}}

private int alphaBeta(int low,int high,boolean afterCapture)
{int best;
int listStart=bufferTop;
boolean captures;
if(gameType==1)
{switch(evaluateEnds())
{case 1:
{bufferTop=listStart;
// Win scores shrink with depth, so quicker wins score higher.
return whiteToMove?100000-currentDepth:
-100000+currentDepth;}
case 2:
{bufferTop=listStart;
return whiteToMove?-100000+currentDepth:
100000-currentDepth;}
case 3:
{bufferTop=listStart;
return 0;}
default: captures=false;
break;}}
else
{resetSearch(true);
generateCaptures();
if(gameType==3)
{//the opponent's captures count as well
whiteToMove=!whiteToMove;
resetSearch(false);
generateCaptures();
whiteToMove=!whiteToMove;
resetSearch(false);}
//determine if captures are available
captures=listStart!=bufferTop;
// Search stops at target. Past depthLimit it goes on only while the parent move was a capture.
if(!captures)
{if(currentDepth>=target||
currentDepth>depthLimit&&!afterCapture)
return whiteToMove?evaluate():-evaluate();
if(gameType==3)
{switch(getPositionStatus())
{case 1: return whiteToMove?
100000-currentDepth:
-100000+currentDepth;
case 2: return whiteToMove?
-100000+currentDepth:
100000-currentDepth;
case 3: return 0;
default:
generateMoves();
whiteToMove=!whiteToMove;
resetSearch(false);
generateMoves();
whiteToMove=!whiteToMove;}}
else generateMoves();
// With no legal move, the side to move loses, or wins when giveAway is set.
if(listStart==bufferTop)
return giveAway?
100000-currentDepth:
-100000+currentDepth;}}
best=low-1;
// The previous line's move is tried first. Afterwards its from field is set to -1 so the scan
// below skips it.
boolean fromPv=pvIndex>=0;
int move;
int lineSlot;
int childBase;
int score;
int moveBonus;
//the move from the previous principal variation goes first, with the full window
if(fromPv)
{low=high;
move=moveBuffer[pvIndex++];
if(moveBuffer[pvIndex]<0)
pvIndex=-1;}
else move=listStart;
// Each node keeps a line slot just above its move list: the best move's offset, then reply
// offsets, ended by -1.
moveBuffer[bufferTop]=-1;
lineSlot=bufferTop;
bufferTop+=entrySize;
childBase=bufferTop;
currentDepth++;
while(!stopped)
{if(currentDepth<=target)
{applyMove(move,captures);
whiteToMove=!whiteToMove;
moveBonus=move==randomMove?randomBonus:0;
while(true)
{score=-alphaBeta(-low+moveBonus,-best+moveBonus-1,captures)+moveBonus;
// If bufferTop is back at childBase, the child was a leaf or a finished game and left no line to
// copy.
if(bufferTop==childBase)
{if(score>best)
{best=score;
if(currentDepth==2)
{moveBuffer[lineSlot]=move;
moveBuffer[lineSlot+1]=-1;}
if(best>high)
{undoMove(move,captures);
whiteToMove=!whiteToMove;
currentDepth--;
return best;}}
break;}
int childTop=bufferTop;
bufferTop=childBase;
if(score<=best)
break;
best=score;
//keep the reply line behind this move
if(currentDepth<depthLimit)
{childTop-=entrySize;
if(moveBuffer[childTop]<0)
{moveBuffer[lineSlot]=move;
moveBuffer[lineSlot+1]=-1;}
else
{System.arraycopy(moveBuffer,childTop,
moveBuffer,lineSlot+1,
depthLimit-currentDepth);
moveBuffer[lineSlot]=move;}}
if(best>high)
{undoMove(move,captures);
whiteToMove=!whiteToMove;
currentDepth--;
return best;}
if(best<=low)
break;
//search again with the full window
low=high;
best-=moveBonus;}
undoMove(move,captures);
whiteToMove=!whiteToMove;}
else
{applyMove(move,captures);
// Beyond target, a move is scored statically right after it is played, without switching sides.
score=whiteToMove?evaluate():-evaluate();
undoMove(move,captures);
if(score>best)
{best=score;
if(score>high)
{currentDepth--;
return best;}}}
if(fromPv)
{fromPv=false;
moveBuffer[move]=-1;
move=listStart;}
else move+=entrySize;
while(true)
{if(move==lineSlot)
{currentDepth--;
return best;}
if(moveBuffer[move]>=0)
{low=best+1;
break;}
move+=entrySize;}}
return 0;}

private void applyMove(int move,boolean capture)
{int index=moveBuffer[move];
int to=moveBuffer[move+1];
int piece=cells[index];
//remove old man first
cells[index]=0;
//update search map
index=moveBuffer[move+3];
pieceCells[index]=to;
pieceIndex[to]=index;
if(capture)
{int count=moveBuffer[move+5];
int slot=move+6;
int unit;
int countMask;
int kingBit;
switch(gameType)
{case 2:
{//captured pieces go under the capturing stack
// kingBit is the bit just above the stack's height, so each captured king sets the next bit up. A
// single white piece 0x10000000 taking two pieces becomes 0x12000000 and marks captured kings at
// bits 1 and 2.
kingBit=1<<
((piece&0xF0000000)>>>28)+
((piece&0xF000000)>>>24);
if(whiteToMove)
{unit=0x1000000;
countMask=0xF000000;
piece+=count<<24;}
else
{unit=0x10000000;
countMask=0xF0000000;
piece+=count<<28;}
for(;count>0;count--,slot+=2,kingBit<<=1)
{index=moveBuffer[slot];
int cell=pieceCells[index];
int stack=cells[cell];
if((stack&1)!=0)
piece|=kingBit;
//take the top piece off the captured stack
int rest=(stack&~0x7FFFFF)-unit+((stack&0x7FFFFF)>>>1);
// When the captured side runs out, a remaining stack passes to the other side. With nothing left,
// the cell empties and its pieceCells entry is negated.
if((rest&countMask)==0)
{if((rest&~0xFFFFFF)==0)
{cells[cell]=0;
pieceCells[index]=-cell;}
else cells[cell]=rest^0x800000;}
else cells[cell]=rest;}
break;}
case 4:
{//captured pieces change sides
for(;count>0;count--,slot+=2)
cells[pieceCells[moveBuffer[slot]]]=piece;
break;}
default:
for(;count>0;count--,slot+=2)
{cells[index=pieceCells[moveBuffer[slot]]]=0;
//mark removal using negation
pieceCells[moveBuffer[slot]]=-index;}}
//promotion if available
cells[to]=piece|moveBuffer[move+4];
return;}
// A non-capturing move crowns on either end row, and only when hasKings is set.
if((to<=firstRowEnd||to>=lastRowStart)&&hasKings)
piece|=1;
cells[to]=piece;}

private void undoMove(int move,boolean capture)
{cells[moveBuffer[move+1]]=0;
cells[moveBuffer[move]]=moveBuffer[move+2];
int index=moveBuffer[move+3];
pieceCells[index]=moveBuffer[move];
pieceIndex[moveBuffer[move]]=index;
//restore the captured pieces
if(capture)
{int count=moveBuffer[move+5];
int listIndex;
// Captures are restored last one first, so a stack jumped twice ends up holding the value saved at
// its first capture.
move+=5+(count<<1);
while(count>0)
{count--;
listIndex=moveBuffer[move-1];
if((index=pieceCells[listIndex])<0)
{pieceCells[listIndex]=-index;
pieceIndex[index=-index]=listIndex;}
cells[index]=moveBuffer[move];
move-=2;}}}

//static evaluation for leaf node
private int evaluate()
{int score=0;
int cell;
int piece;
switch(gameType)
{case 1:
for(int i=pieceCells.length;i>0;)
if((cell=pieceCells[--i])>0)
if(cells[cell]==0x10000000)
score+=whiteWeights[cell];
else score+=blackWeights[cell];
break;
case 2:
// The index joins the two lowest bits with bits 23-31 shifted down to 2-10, 11 bits in all, which
// fits the 2048 entries. Men also add their square weight.
for(int i=pieceCells.length;i>0;)
if((cell=pieceCells[--i])>0)
{piece=cells[cell];
//score of the stack composition
score+=stackScores[
(piece&3)|
((piece&~0x7FFFFF)>>>21)];
if((piece&1)==0)
score+=(piece&0x800000)==0?
whiteWeights[cell]:blackWeights[cell];}
break;
default:
for(int i=pieceCells.length;i>0;)
if((cell=pieceCells[--i])>0)
if(((piece=cells[cell])&1)==0)
score+=(piece&0x800000)==0?whiteWeights[cell]:blackWeights[cell];
else if((piece&0x800000)==0)
score+=kingValue;
else score-=kingValue;}
return score;}}
