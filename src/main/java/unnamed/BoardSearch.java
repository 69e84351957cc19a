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
private int[]emptyCells; 
private final int[]cellIndex=new int[cells.length];
private final int[]touched=new int[1<<6];
private int touchedCount;
private final Vector lines=new Vector();
private boolean recording;
//capture directions of the lines being recorded, kept beside moveBuffer at the same offsets
private int[]lineCounts=new int[moveBuffer.length];
private int bestSize;
private int bestCount;
private boolean bestParity;
private int bestScore;
private int saveBase;
private int ownMask;
private int stepValue;
private int stepMask;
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
updateEmptyCells();}

public final int getLineCount()
{return lines.size();}

public final int[]getLine(int value)
{return(int[])lines.elementAt(value);}

public final void makeMove(int value)
{if(value<0||value>=getLineCount())
{MathUtil.printCode(400);
return;}
applyMove(findLineFor(value)*entrySize,forced);
whiteToMove=!whiteToMove;
updateEmptyCells();}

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
 * This lists the grid index of every cell holding a piece, with cellIndex as its inverse. Captured
 * entries are later negated, not removed.
 */
public void updateEmptyCells()
{int index=0;
int value;
int[]swap=new int[board.primaryCount*2];
for(int k=cells.length;k>0;)
if((value=cells[--k])!=0&&value!=1)
swap[index++]=k;
emptyCells=new int[index];
System.arraycopy(swap,0,emptyCells,0,emptyCells.length);
MathUtil.shuffle(emptyCells);
// These arrays are static, so the shuffle changes move order for every instance.
MathUtil.shuffle(diagForwardDirs);
MathUtil.shuffle(diagBackwardDirs);
MathUtil.shuffle(forwardDirs);
MathUtil.shuffle(backwardDirs);
for(int k=emptyCells.length;k>0;)
{value=emptyCells[--k];
cellIndex[value]=k;}
collectLines();}

private int findLineFor(int value)
{for(int i=0,length=getMoveCount();i<length;i++)
if((value-=buildLine(i).size())<0)
return i;
return-1;}

private int getMoveCount()
{return bufferTop/entrySize;}

private Vector buildLine(int value)
{int base=value*entrySize;
int startCell=toBoardIndex(moveBuffer[base]);
int endCell=toBoardIndex(moveBuffer[base+1]);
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
int officer1;
int officer2;
int size1;
boolean sameLevel;
int buttons;
int slot;
int otherSpot;
out=new Vector();
//reconstruct the landing cells between consecutive captures, last one first
for(int j=0,a=base+(6+(pathLength-2<<1));j<pathLength-1;j+=1)
{cell1=emptyCells[moveBuffer[a]];
cell2=emptyCells[moveBuffer[a+2]];
officer1=lineCounts[a];
officer2=lineCounts[a+2];
size1=out.size();
sameLevel=true;
//scan out possible targets
while(true)
{if((otherSpot=cells[cell1+=officer1])==1)
break;
otherSpot=cell2;
while(cells[otherSpot-=officer2]!=1&&otherSpot!=cell1);
if(otherSpot==cell1)
{buttons=toBoardIndex(otherSpot);
if(j==0)
{array=new int[pathLength+1];
array[0]=startCell;
array[pathLength-1]=buttons;
array[pathLength]=endCell;
out.addElement(array);
continue;}
// A path holds the start, the landing cells and the end, pathLength+1 cells, with earlier landings
// in lower slots.
slot=pathLength-1-j;
//the first candidate fills the existing paths, later ones branch copies
if(sameLevel)
{for(int k=0;k<out.size();k++)
((int[])out.elementAt(k))[slot]=buttons;
sameLevel=false;}
else for(int k=0;k<size1;k++)
{array=new int[pathLength+1];
System.arraycopy(out.elementAt(k),0,
array,0,array.length);
array[slot]=buttons;
out.addElement(array);}}}
a-=2;}
return out;}

private int countLinesUpTo(int value)
{int output=0;
for(int i=0;i<value;i++)
output+=buildLine(i).size();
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
{Vector array=buildLine(i);
for(int j=0;j<array.size();j++)
lines.addElement(array.elementAt(j));}
recording=false;}

private int toBoardIndex(int value)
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
{out.flipped=(value&0x800000)==0;
out.bits=value&0x7FFFFF;
out.leftRun=(value&0xF0000000)>>>28;
out.rightRun=(value&0xF000000)>>>24;}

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

private static int computeStride(BoardVariant first,int value)
{int output;
switch(first.getGameType())
{case 1:
output=4;
break;
case 4:
output=12;
break;
default: output=(first.primaryCount*2+6);}
// Each entry holds six header fields plus a pair per capture. It needs at least extendedDepth+1
// ints because the same stride holds a line of offsets ended by -1.
return MathUtil.max(output,
first.getTiming(value).extendedDepth+1);}

public final void refreshCellFlags()
{int value;
for(int k=cells.length;k>0;)
{value=toBoardIndex(--k)==-1?1:0;
if(cells[k]!=value)
cells[k]=value;}}

public final void rebuildCells()
{refreshCellFlags();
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
updateEmptyCells();}

/**
 * ownMask selects the mover's pieces. stepValue and stepMask address the opponent's count, which a
 * capture lowers.
 */
private void resetSearch(boolean value)
{if(value)
{bestSize=0;
bestCount=0;
bestParity=false;
bestScore=1000;
saveBase=bufferTop;}
if(whiteToMove)
{ownMask=0;
stepValue=0x1000000;
stepMask=0xF000000;}
else
{ownMask=0x800000;
stepValue=0x10000000;
stepMask=0xF0000000;}}

private void generateMoves()
{int[]array;
if(manStepMode==1)
array=whiteToMove?forwardDirs:backwardDirs;
else array=whiteToMove?diagForwardDirs:diagBackwardDirs;
for(int i=emptyCells.length;i>0;)
{int a;
int b;
if((a=emptyCells[--i])<0||
((b=cells[a])&0x800000)!=ownMask)
continue;
//men step in their forward directions
if((b&1)==0)
{for(int k=array.length;k>0;)
if(cells[a+array[--k]]==0)
{moveBuffer[bufferTop]=a;
moveBuffer[bufferTop+1]=a+array[k];
moveBuffer[bufferTop+2]=b;
moveBuffer[bufferTop+3]=i;
bufferTop+=entrySize;}}
else for(int k=kingDirs.length;k>0;)
if(shortKingMoves)
{if(cells[a+kingDirs[--k]]==0)
{moveBuffer[bufferTop]=a;
moveBuffer[bufferTop+1]=a+kingDirs[k];
moveBuffer[bufferTop+2]=b;
moveBuffer[bufferTop+3]=i;
bufferTop+=entrySize;}}
//kings slide until blocked
else
{int direction=kingDirs[--k];
int spot=a;
while(cells[spot+=direction]==0)
{moveBuffer[bufferTop]=a;
moveBuffer[bufferTop+1]=spot;
moveBuffer[bufferTop+2]=b;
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
for(int i=emptyCells.length;i>0;)
{int item;
int value;
if((item=emptyCells[--i])<0||
((value=cells[item])&0x800000)!=ownMask)
continue;
//captures by men
if((value&1)==0)
for(int k=manCaptureDirs.length;k>0;)
{int way=manCaptureDirs[--k];
int old;
if((old=cells[item+way])==0||
old==1||(old&0x800000)==ownMask)
continue;
if(cells[item+way+way]!=0)
continue;
//men may only capture kings when allowed
if(!menCaptureKings&&(old&1)!=0)
continue;
//temporarily remove
cells[item]=0;
// The man is off its cell while the chain is searched, so the chain may cross or end on its start
// cell.
moveBuffer[bufferTop]=item;
moveBuffer[bufferTop+2]=value;
moveBuffer[bufferTop+3]=i;
recordMove(item+way,way,6);
cells[item]=value;}
//captures by kings
else for(int k=kingDirs.length;k>0;)
{int direction=kingDirs[--k];
int spot=item;
int spam;
//short kings only look at the adjacent cell
if(shortKingCaptures)
{if((spam=cells[spot+=direction])==0)
continue;}
else while((spam=cells[spot+=direction])==0);
if(spam==1||(spam&0x800000)==ownMask)
continue;
if(cells[spot+direction]!=0)
continue;
//temporarily remove
cells[item]=0;
moveBuffer[bufferTop]=item;
moveBuffer[bufferTop+2]=value;
moveBuffer[bufferTop+3]=i;
recordFlip(spot,direction,6);
cells[item]=value;}}}

private void recordMove(int value,int step,int depth)
{int next=value+step;
boolean promote=false;
//the capture reaches the promotion row
if(whiteToMove&&next>=lastRowStart||
!whiteToMove&&next<=firstRowEnd)
switch(promotionMode)
{case 1:
{//the capture ends here
int whirl=bufferTop+depth;
moveBuffer[whirl]=cellIndex[value];
moveBuffer[whirl+1]=cells[value];
if(ruleMode!=0)
{if(shouldPrune(depth))
return;}
if(recording)
storeLineCounts(step,depth);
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
copyLineCounts();
bufferTop+=entrySize;
return;}
case 2:
promote=true;
break;
default:
//the capture continues as a king
recordFlip(value,step,depth);
return;}
if(recording)
storeLineCounts(step,depth);
//take the captured piece off the board
int piece=cells[value];
// This lowers the opponent's count by one. At zero, the cell becomes capturedMark if nothing remains,
// or 1 if other pieces do, so the cell cannot be jumped again in this chain.
int cell=piece-stepValue;
if((cell&stepMask)==0)
if((cell&~0xFFFFFF)==0)
cells[value]=capturedMark;
else cells[value]=1;
else cells[value]=cell;
int whirl=bufferTop+depth;
moveBuffer[whirl]=cellIndex[value];
moveBuffer[whirl+1]=piece;
boolean composite=false;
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
recordMove(next+way,way,depth+2);
composite=true;}
cells[value]=piece;
if(!composite)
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
copyLineCounts();
bufferTop+=entrySize;}}

//remembers the direction of a capture step
private void storeLineCounts(int step,int depth)
{lineCounts[bufferTop+depth]=step;}

private void copyLineCounts()
{System.arraycopy(lineCounts,bufferTop,
lineCounts,bufferTop+entrySize,entrySize);}

private void restoreLineCounts()
{System.arraycopy(lineCounts,bufferTop,
lineCounts,0,entrySize);}

/**
 * Returns true when the finished capture loses to the best so far under ruleMode.
 */
private boolean shouldPrune(int depth)
{boolean score=false;
boolean even=false;
int key=0;
int index=1000;
//longer captures first
if(ruleMode!=3)
{if(depth<bestSize)
return true;
score=depth>bestSize;}
//then captures made by a king
if(ruleMode==3||
ruleMode==4)
{even=(moveBuffer[bufferTop+2]&1)!=0;
if(!score)
{if(!even&&bestParity)
return true;
score=even&&!bestParity;}}
//then captures taking more kings
if(ruleMode==2||
ruleMode==4)
{int pile=(depth-4)>>1;
int cell=bufferTop+depth+1;
while(pile>0)
{if((moveBuffer[cell]&1)!=0)
{key++;
index=pile;}
cell-=2;
pile--;}
if(!score)
{if(key<bestCount)
return true;
score=key>bestCount;}}
//then the earliest captured king
if(ruleMode==4&&
!score)
{if(index>bestScore)
return true;
score=index<bestScore;}
// A strictly better capture drops every entry gathered since saveBase by moving the current one
// down to it. Equal captures are kept side by side.
if(score)
{bestSize=depth;
bestParity=even;
bestCount=key;
bestScore=index;
if(bufferTop!=saveBase)
{System.arraycopy(moveBuffer,bufferTop,
moveBuffer,saveBase,depth+2);
// While recording, saveBase is 0 because collectLines clears bufferTop before resetSearch(true),
// so copying the directions to index 0 matches the moved entry.
if(recording)
restoreLineCounts();
bufferTop=saveBase;}}
return false;}

private void recordFlip(int position,int step,int depth)
{if(recording)
storeLineCounts(step,depth);
int a;
int b;
int value=position;
int limit;
boolean jumpFlag=false;
//take the captured piece off the board
int piece=cells[position];
int cell=piece-stepValue;
if((cell&stepMask)==0)
if((cell&~0xFFFFFF)==0)
cells[position]=capturedMark;
else cells[position]=1;
else cells[position]=cell;
int whirl=bufferTop+depth;
moveBuffer[whirl]=cellIndex[position];
moveBuffer[whirl+1]=piece;
// A long king tries every other line from every empty landing cell. The straight line counts only
// with landsRightBehind, and then only the first landing cell is used.
if(!shortKingCaptures)
{//try turning onto another line from every landing cell
while(true)
{if((limit=cells[value+=step])!=0)
break;
for(int i=kingDirs.length;i>0;)
if((a=kingDirs[--i])==-step)
continue;
else if(a==step&&!landsRightBehind)
continue;
else
{b=value;
while((limit=cells[b+=a])==0)
continue;
if(limit==1||(limit&0x800000)==ownMask)
continue;
else if(cells[b+a]!=0)
continue;
else
{recordFlip(b,a,depth+2);
jumpFlag=true;}}
if(landsRightBehind)
{value=position+(step<<1);
break;}}
if(limit==1||(limit&0x800000)==ownMask)
{}
else if(cells[value+step]!=0)
{}
else if(!landsRightBehind)
{recordFlip(value,step,depth+2);
jumpFlag=true;}}
else
{value+=step;
for(int i=kingDirs.length;i>0;)
if((a=kingDirs[--i])==-step)
continue;
else
{b=value+a;
if((limit=cells[b])==0||limit==1
||(limit&0x800000)==ownMask)
continue;
else if(cells[b+a]!=0)
continue;
else
{recordFlip(b,a,depth+2);
jumpFlag=true;}}}
//reset
cells[position]=piece;
// A king that can keep capturing gets no entry here. Only chains that end are recorded.
if(!jumpFlag)
{if(ruleMode!=0)
{if(shouldPrune(depth))
return;}
//the capturing piece is a king
moveBuffer[bufferTop+4]=1;
//finally writing to output
moveBuffer[bufferTop+5]=(depth-4)>>1;
if(shortKingCaptures)
{moveBuffer[bufferTop+1]=value;
System.arraycopy(moveBuffer,bufferTop,
moveBuffer,bufferTop+entrySize,depth);
if(recording)
copyLineCounts();
bufferTop+=entrySize;
return;}
//one move for every free cell behind the captured piece
while(position!=(value-=step))
{moveBuffer[bufferTop+1]=value;
// Copying depth+2 fields carries the current capture pair into the next entry, which differs only
// in its landing cell.
System.arraycopy(moveBuffer,bufferTop,
moveBuffer,bufferTop+entrySize,depth+2);
if(recording)
copyLineCounts();
bufferTop+=entrySize;}}}

//generates step and hop moves and reports which side has filled its target cells
private int evaluateEnds()
{int own=whiteToMove?0x10000000:0x1800000;
int sumA=0;
int sumB=0;
for(int i=emptyCells.length;i>0;)
{int cell;
int piece;
if((cell=emptyCells[--i])<0)
continue;
if((piece=cells[cell])==0x10000000)
sumA+=whiteWeights[cell];
else sumB+=blackWeights[cell];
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
if(sumA==targetWeight)
{if(sumB==-targetWeight)
return 3;
return 1;}
if(sumB==-targetWeight)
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
{boolean flag1=false;
boolean flag2=false;
int cell;
for(int i=emptyCells.length;i>0;)
if((cell=emptyCells[--i])<=0)
continue;
else if((cells[cell]&0x800000)==0)
flag1=true;
else flag2=true;
if(flag1)
{if(flag2)
return 0;
return 1;}
if(flag2)
return 2;
return 3;}

public final synchronized void prepareSearch()
{stopped=false;
depthLimit=3;
target=3;}

public final synchronized void stopSearch()
{stopped=true;}

public final int findBestMove(int value)
{switch(getMoveCount())
{case 0: return-1;
case 1: return 0;}
TimeControl timing=board.getTiming(value);
//the search plays moves on the board itself, so a failed search puts the position back
int[]savedCells=new int[cells.length];
int[]savedIndex=new int[cellIndex.length];
int[]savedEmpty=new int[emptyCells.length];
System.arraycopy(cells,0,savedCells,0,cells.length);
System.arraycopy(cellIndex,0,savedIndex,0,cellIndex.length);
System.arraycopy(emptyCells,0,savedEmpty,0,emptyCells.length);
boolean savedSide=whiteToMove;
// Root moves are generated from offset entrySize, so move i sits at (i+1)*entrySize, and slot 0
// holds the root line.
int output=entrySize+MathUtil.randomBelow(getMoveCount())*entrySize;
//a randomly chosen root move gets a bonus so that play varies
randomMove=output;
randomBonus=board.getRandomBonus(value);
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
output=moveBuffer[0];
MathUtil.requireTrue(output>0);}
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
// Regenerating from offset 0 gives the search's order only if the search left emptyCells and the
// direction arrays as they were. The result is the first line of the chosen move.
return countLinesUpTo(output/entrySize-1);}
catch(Throwable t)
{MathUtil.printError(t);
System.arraycopy(savedCells,0,cells,0,cells.length);
System.arraycopy(savedIndex,0,cellIndex,0,cellIndex.length);
emptyCells=savedEmpty;
whiteToMove=savedSide;
collectLines();
return 0;}}

private int alphaBeta(int low,int high,boolean drop)
{int output;
int willing=bufferTop;
boolean captures;
if(gameType==1)
{switch(evaluateEnds())
{case 1:
{bufferTop=willing;
// Win scores shrink with depth, so quicker wins score higher.
return whiteToMove?100000-currentDepth:
-100000+currentDepth;}
case 2:
{bufferTop=willing;
return whiteToMove?-100000+currentDepth:
100000-currentDepth;}
case 3:
{bufferTop=willing;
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
captures=willing!=bufferTop;
// Search stops at target. Past depthLimit it goes on only while the parent move was a capture.
if(!captures)
{if(currentDepth>=target||
currentDepth>depthLimit&&!drop)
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
if(willing==bufferTop)
return giveAway?
100000-currentDepth:
-100000+currentDepth;}}
output=low-1;
// The previous line's move is tried first. Afterwards its from field is set to -1 so the scan
// below skips it.
boolean fromPv=pvIndex>=0;
int threshold;
int backup;
int resign;
int subscore;
int penalty;
//the move from the previous principal variation goes first, with the full window
if(fromPv)
{low=high;
threshold=moveBuffer[pvIndex++];
if(moveBuffer[pvIndex]<0)
pvIndex=-1;}
else threshold=willing;
// Each node keeps a line slot just above its move list: the best move's offset, then reply
// offsets, ended by -1.
moveBuffer[bufferTop]=-1;
backup=bufferTop;
bufferTop+=entrySize;
resign=bufferTop;
currentDepth++;
while(!stopped)
{if(currentDepth<=target)
{applyMove(threshold,captures);
whiteToMove=!whiteToMove;
penalty=threshold==randomMove?randomBonus:0;
while(true)
{subscore=-alphaBeta(-low+penalty,-output+penalty-1,captures)+penalty;
// If bufferTop is back at resign, the child was a leaf or a finished game and left no line to
// copy.
if(bufferTop==resign)
{if(subscore>output)
{output=subscore;
if(currentDepth==2)
{moveBuffer[backup]=threshold;
moveBuffer[backup+1]=-1;}
if(output>high)
{undoMove(threshold,captures);
whiteToMove=!whiteToMove;
currentDepth--;
return output;}}
break;}
int childTop=bufferTop;
bufferTop=resign;
if(subscore<=output)
break;
output=subscore;
//keep the reply line behind this move
if(currentDepth<depthLimit)
{childTop-=entrySize;
if(moveBuffer[childTop]<0)
{moveBuffer[backup]=threshold;
moveBuffer[backup+1]=-1;}
else
{System.arraycopy(moveBuffer,childTop,
moveBuffer,backup+1,
depthLimit-currentDepth);
moveBuffer[backup]=threshold;}}
if(output>high)
{undoMove(threshold,captures);
whiteToMove=!whiteToMove;
currentDepth--;
return output;}
if(output<=low)
break;
//search again with the full window
low=high;
output-=penalty;}
undoMove(threshold,captures);
whiteToMove=!whiteToMove;}
else
{applyMove(threshold,captures);
// Beyond target, a move is scored statically right after it is played, without switching sides.
subscore=whiteToMove?evaluate():-evaluate();
undoMove(threshold,captures);
if(subscore>output)
{output=subscore;
if(subscore>high)
{currentDepth--;
return output;}}}
if(fromPv)
{fromPv=false;
moveBuffer[threshold]=-1;
threshold=willing;}
else threshold+=entrySize;
while(true)
{if(threshold==backup)
{currentDepth--;
return output;}
if(moveBuffer[threshold]>=0)
{low=output+1;
break;}
threshold+=entrySize;}}
return 0;}

private void applyMove(int size,boolean forceNext)
{int index=moveBuffer[size];
int half=moveBuffer[size+1];
int value=cells[index];
//remove old man first
cells[index]=0;
//update search map
index=moveBuffer[size+3];
emptyCells[index]=half;
cellIndex[half]=index;
if(forceNext)
{int count=moveBuffer[size+5];
int slot=size+6;
int step;
int source;
int jump;
switch(gameType)
{case 2:
{//captured pieces go under the capturing stack
// jump is the bit just above the stack's height, so each captured king sets the next bit up. A
// single white piece 0x10000000 taking two pieces becomes 0x12000000 and marks captured kings at
// bits 1 and 2.
jump=1<<
((value&0xF0000000)>>>28)+
((value&0xF000000)>>>24);
if(whiteToMove)
{step=0x1000000;
source=0xF000000;
value+=count<<24;}
else
{step=0x10000000;
source=0xF0000000;
value+=count<<28;}
for(;count>0;count--,slot+=2,jump<<=1)
{index=moveBuffer[slot];
int child=emptyCells[index];
int top=cells[child];
if((top&1)!=0)
value|=jump;
//take the top piece off the captured stack
int rest=(top&~0x7FFFFF)-step+((top&0x7FFFFF)>>>1);
// When the captured side runs out, a remaining stack passes to the other side. With nothing left,
// the cell empties and its emptyCells entry is negated.
if((rest&source)==0)
{if((rest&~0xFFFFFF)==0)
{cells[child]=0;
emptyCells[index]=-child;}
else cells[child]=rest^0x800000;}
else cells[child]=rest;}
break;}
case 4:
{//captured pieces change sides
for(;count>0;count--,slot+=2)
cells[emptyCells[moveBuffer[slot]]]=value;
break;}
default:
for(;count>0;count--,slot+=2)
{cells[index=emptyCells[moveBuffer[slot]]]=0;
//mark removal using negation
emptyCells[moveBuffer[slot]]=-index;}}
//promotion if available
cells[half]=value|moveBuffer[size+4];
return;}
// A non-capturing move crowns on either end row, and only when hasKings is set.
if((half<=firstRowEnd||half>=lastRowStart)&&hasKings)
value|=1;
cells[half]=value;}

private void undoMove(int size,boolean forceNext)
{cells[moveBuffer[size+1]]=0;
cells[moveBuffer[size]]=moveBuffer[size+2];
int index=moveBuffer[size+3];
emptyCells[index]=moveBuffer[size];
cellIndex[moveBuffer[size]]=index;
//restore the captured pieces
if(forceNext)
{int count=moveBuffer[size+5];
int piece;
// Captures are restored last one first, so a stack jumped twice ends up holding the value saved at
// its first capture.
size+=5+(count<<1);
while(count>0)
{count--;
piece=moveBuffer[size-1];
if((index=emptyCells[piece])<0)
{emptyCells[piece]=-index;
cellIndex[index=-index]=piece;}
cells[index]=moveBuffer[size];
size-=2;}}}

//static evaluation for leaf node
private int evaluate()
{int key=0;
int crown;
int piece;
switch(gameType)
{case 1:
for(int i=emptyCells.length;i>0;)
if((crown=emptyCells[--i])>0)
if(cells[crown]==0x10000000)
key+=whiteWeights[crown];
else key+=blackWeights[crown];
break;
case 2:
// The index joins the two lowest bits with bits 23-31 shifted down to 2-10, 11 bits in all, which
// fits the 2048 entries. Men also add their square weight.
for(int i=emptyCells.length;i>0;)
if((crown=emptyCells[--i])>0)
{piece=cells[crown];
//score of the stack composition
key+=stackScores[
(piece&3)|
((piece&~0x7FFFFF)>>>21)];
if((piece&1)==0)
key+=(piece&0x800000)==0?
whiteWeights[crown]:blackWeights[crown];}
break;
default:
for(int i=emptyCells.length;i>0;)
if((crown=emptyCells[--i])>0)
if(((piece=cells[crown])&1)==0)
key+=(piece&0x800000)==0?whiteWeights[crown]:blackWeights[crown];
else if((piece&0x800000)==0)
key+=kingValue;
else key-=kingValue;}
return key;}}
