package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.accessor.TAccessFailureMessage;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.common.TTrace;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

/**
 * Iterator which takes care of accessing previous or following instances of TXMLObjects. The blockwise
 * navigated cursor data is hold within memory.
 * <br>
 * See individual method descriptions for details on performance and memory consumption.
 * @see <code>TXMLObjectIterator</code>
 * @see <code>TResponseQueryContent</code>
 */

public class TXMLObjectFetchingIterator extends TXMLObjectIteratorImpl
{
	public TXMLObjectFetchingIterator(TInputStreamInterpreter aInterpreter, TInvocation invocation)
	{
		// The first block comes from the response that has already been interpreted; later blocks
		// are fetched through cursor FETCH commands.
		super(aInterpreter.getResponseQueryContent());
		
		this.invocation = invocation;		
		this.inputStreamInterpreter = aInterpreter;
		this.commandStatement = new TCommandStatement();
		this.travellingResponseInfoContent = aInterpreter.getResponseInfoContent();

		// if null result content
		// then null cursor contentitem otherwise size > 0
		if (this.getResponseQueryContent() == null || this.getResponseQueryContent().size() <= 0 ||
			getCursorContentItem(TRAVELLING) == null) return ;
		//
		this.collection = this.getResponseQueryContent().get(0).getCollection();
		// Every later fetch uses this quantity as its block size, so logical indices map to blocks
		// of this width.
		this.primaryQuantity = Integer.parseInt(getCursorContentItem(TRAVELLING).getQuantity());
		this.cursorHandle = getCursorContentItem(TRAVELLING).getHandle();
		
		// Cursor commands are sent against this collection, which is taken from the first object.
		TContractVerifier.precondition(collection != null && !collection.equals(""), "Illegal state, no collection given!");
	}

	/**
	 * See interface definition. Uses prior fetched data objects - if available and no more else
	 * 	triggers a further fetch to get the next block of data objects.
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObjectIterator#hasNext
	 */
	public boolean hasNext()
	{
		// True when the current block has more objects, or when the server cursor reports more
		// beyond it.
		return (super.hasNext() || hasNextCursorObject());
	}

	protected boolean hasNextCursorObject()
	{
		// Read from the latest travelling response, so it reflects the last block fetched.
		if (getCursorContentItem(TRAVELLING) != null)
		{
			return getCursorContentItem(TRAVELLING).hasNext();
		}
		else
		{
			TTrace.trace(this, "No cursor content item in hasNextCursorObject() ");
			return false;
		}
	}
	
	/**
	 * See interface definition. Uses prior fetched data objects - if available and no more else
	 * 	triggers a further fetch to get the next block of data objects.
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObjectIterator#next
	 */
	public TXMLObject next() throws TNoSuchXMLObjectException, TIteratorException
	{
		// currentLogicalIndex counts positions across all blocks. next() raises it after reading,
		// and previous() lowers it before reading, so it stays aligned with the index inside the
		// block.
		TXMLObject xmlObject = null;
		if (super.hasNext())
		{
			xmlObject = super.next();		
		}
		else
		{
			// The block is exhausted, so the block holding currentLogicalIndex is fetched. With
			// quantity 10 and index 10, block 1 is fetched from cursor position 11 and the index
			// inside the block becomes 0.
			if (hasNextCursorObject() == true)
			{
				// go ahead in cursor window
				// move to current logical index ...
				this.fetchBlockWith(this.currentLogicalIndex, 0, false);
				// ... and get next
				xmlObject = super.next();
			}
			else
			{
				throw new TNoSuchXMLObjectException("No next TXMLObject available!");
			}
		}
		// pop 1 up to next index
		this.currentLogicalIndex++;
		return xmlObject;
	}

	/**
	 * See interface definition. Uses prior fetched data objects - if available and no more else
	 * 	triggers a further fetch to get the previous block of data objects.
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObjectIterator#hasPrevious()
	 */
	public boolean hasPrevious()
	{
		return (super.hasPrevious() || hasPreviousCursorObject());
	}

	protected boolean hasPreviousCursorObject()
	{
		if (getCursorContentItem(TRAVELLING) != null)
		{
			return getCursorContentItem(TRAVELLING).hasPrevious();
		}
		else
		{
			TTrace.trace(this, "No cursor content item in hasPreviousCursorObject() ");
			return false;
		}
	}
	
	/**
	 * See interface definition. Uses prior fetched data objects - if available and no more else
	 * 	triggers a further fetch to get the previous block of data objects.
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObjectIterator#previous()
	 */
	public TXMLObject previous() throws TNoSuchXMLObjectException, TIteratorException
	{
		TXMLObject xmlObject = null;
		// Lowered first, because fetchBlockWith must find the block of the object being stepped
		// back onto.
		this.currentLogicalIndex--;
		if (super.hasPrevious())
		{
			xmlObject = super.previous();
		}
		else
		{
			// blockOffset 1 sets the index inside the block one past the target so that
			// super.previous() lands on it. With quantity 10 and index 9, block 0 is fetched and
			// the index is set to 10.
			if (hasPreviousCursorObject() == true)
			{
				// go back in cursor window
				// move to current logical index ...
				this.fetchBlockWith(this.currentLogicalIndex, 1, false);
				// ... and get previous
				xmlObject = super.previous();
			}
			else
			{
				this.currentLogicalIndex++;
				throw new TNoSuchXMLObjectException("No previous TXMLObject available!");
			}
		}
		return xmlObject;
	}

	/**
	 * See interface definition. Uses prior fetched data objects - if available and no more else
	 * 	checks the cursor for the target position.
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObjectIterator#canMoveBy()
	 */
	public boolean canMoveBy(int offset) throws TIteratorException
	{
		if (super.canMoveBy(offset) == true)
		{
			return true;
		}
		else
		{
			int newIndex = this.currentLogicalIndex + offset;
			// Cursor positions start at 1, so logical index n is cursor position n + 1.
			return this.isCursorPossibleAt(newIndex + 1);
		}
	}
	
	/**
	 * See interface definition. Uses prior fetched data objects - if available and no more else
	 * 	triggers a further fetch to get the block of data objects containing the target position.
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObjectIterator#moveBy()
	 */
	public void moveBy(int offset) throws TNoSuchXMLObjectException, TIteratorException
	{
		// Updated first, because the fetch below locates the block from the new logical index.
		this.currentLogicalIndex += offset;

		if (super.canMoveBy(offset) == true)
		{
			super.moveBy(offset);
		}
		else
		{		
			// go for exact position ...
			int size = this.fetchBlockWith(this.currentLogicalIndex, 0, true);
			// With ignoreOutOfRange set, return value 8306 is accepted, so an empty block ends in
			// the fallback below rather than an exception.
			if (size > 0 && this.getCurrentIndex() <= size)
			{
				return;				
			}
			else
			{
				// crossfade between blocks
				// go for previous position ...
				size = this.fetchBlockWith(this.currentLogicalIndex - 1, 0, true);
				// Fallback: fetch the block of the preceding position and step one further. With
				// quantity 10, target 20 and an empty block 2, block 1 is fetched, the index is
				// set to 9 and then raised to 10.
				if (size > 0 && this.getCurrentIndex() < size)
				{
					this.setCurrentIndex(this.getCurrentIndex() + 1);
					return;
				}
			}
			// restore the logical index and the block holding it
			this.currentLogicalIndex -= offset;
			if (this.fetchBlockWith(this.currentLogicalIndex - 1, 0, true) > 0)
			{
				this.setCurrentIndex(this.getCurrentIndex() + 1);
			}
			throw new TNoSuchXMLObjectException("No such TXMLObject for move by " + offset + " instances!");
		}
	}

	/**
	 * See interface definition. May use prior fetched data objects - if available and no
	 * 	further fetch has been triggered to get the current cursor position. 
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObjectIterator#reset()
	 */
	public void reset() throws TIteratorException
	{
	    // Indices below primaryQuantity lie in block 0; no fetch is needed when staying in it.
	    if (this.primaryQuantity == 0 || this.currentLogicalIndex < this.primaryQuantity)
	    {
	        super.reset();
	    }
	    else
	    {
	        // goto first cursor window
	        this.fetchBlockWith(0, 0, false);
	    }
	    this.currentLogicalIndex = 0;
	}
	
	/**
	 * See interfaces definition.
	 * @see TXMLObjectIterator#close
	 * @throws TIteratorException if closing the cursor fails; may contain a
	 * 	<code>TAccessFailureMessage</code> with the returned message.
	 */
	public void close() throws TIteratorException
	{
		// Only an iterator that has a cursor item sends a close; without one, close does nothing.
		if (this.getCursorContentItem(TRAVELLING) != null)
		{
			try
			{
				// invoke cursor
				TInputStream inputStream = invokeCloseCursor(this.cursorHandle);
				// interpret cursor response
				interpret(inputStream, TRAVELLING);
				TMessageContentItem messageContentItem = getMessageContentItem(TRAVELLING);
				// Any return value other than "0" becomes a TIteratorException carrying the server
				// message.
				if (messageContentItem != null && !messageContentItem.getReturnValue().equals("0"))
				{
					throw newIteratorException(messageContentItem);
				}
			}
			catch(TException te)
			{
				throw new TIteratorException("Error while closing the cursor.", te); 
			}
		}
	}
	
	/**
	 * Fetches the cursor block containing the given logical position and positions within it.
	 * @param logicalPosition logical index of the target data object
	 * @param blockOffset offset added to the position within the block
	 * @param ignoreOutOfRange indicates if 8306 shall be treated like return value 0
	 * @return number of fetched data objects
	 * @throws TIteratorException
	 */
	private int fetchBlockWith(int logicalPosition, int blockOffset, boolean ignoreOutOfRange)
		throws TIteratorException
	{
		// 0			- 9			- block 0
		// 10			- 19		- block 1
		// 20 			- 29 		- block 2
		// logical index starts with 0 but cursor with 1
		int blockPosition = logicalPosition / this.primaryQuantity;
		// With quantity 10 and logical index 23: block 2, cursor position 21, and index 3 inside
		// the block, plus blockOffset.
		int cursorPosition = (blockPosition * this.primaryQuantity) + 1;
		
		// go for the block ...
		int size = fetchBlockAt(cursorPosition, this.primaryQuantity, ignoreOutOfRange);
		// ... and position cursor in current block
		setCurrentIndex((logicalPosition % this.primaryQuantity) + blockOffset);
		
		return size;
	}

	/**
	 * Fetches specified cursor block.
	 * @param cursorPosition the requested cursor position (starting with 1)
	 * @param quantity the size of the requested cursor
	 * @param ignoreOutOfRange indicates if 8306 shall be treated like return value 0
	 * @throws TIteratorException
	 */
	private int fetchBlockAt(int cursorPosition, int quantity, boolean ignoreOutOfRange)
		throws TIteratorException
	{
		try
		{
			// invoke cursor
			TInputStream inputStream = invokeFetchCursor(this.cursorHandle, cursorPosition, quantity);

			// interpret cursor response
			interpret(inputStream, TRAVELLING);
		}
		catch (TException te)
		{
			throw new TIteratorException("Problem during retrieval of previous query cursor content.", te);
		}
		// A response without a message item counts as success.
		TMessageContentItem messageContentItem = getMessageContentItem(TRAVELLING);
		if (messageContentItem != null)
		{
			if (ignoreOutOfRange == true)
			{
				// Here return value 8306 is accepted like 0; any other value fails.
				if (!messageContentItem.getReturnValue().equals("8306") && !messageContentItem.getReturnValue().equals("0"))
				{
					throw newIteratorException(messageContentItem);
				}
			}
			else
			{
				if (!messageContentItem.getReturnValue().equals("0"))
				{
					throw newIteratorException(messageContentItem);
				}
			}
		}
		// update internal result list !!!
		// Iterator result data
		setResponseQueryContent(inputStreamInterpreter.getResponseQueryContent().iterator(), 2);

		// The count is read after the interpreter's latest query content was handed to
		// setResponseQueryContent, so it may be 0.
		return getResponseQueryContent().size();
	}

	private boolean isCursorPossibleAt(int cursorPosition) throws TIteratorException
	{
		return isCursorPossibleAt(cursorPosition, true);
	}
	
	private boolean isCursorPossibleAt(int cursorPosition, boolean subsequentRetryTillZero)
		throws TIteratorException
	{
		// Positions start at 1; nothing can exist below that.
		if (cursorPosition < 1)
		{
			return false;
		}
		
		// A fetch with quantity 0 probes the position. It is interpreted into the checking slot so
		// the travelling response and its cursor item stay unchanged.
		try
		{
			// invoke cursor
			TInputStream inputStream = invokeFetchCursor(this.cursorHandle, cursorPosition, 0);

			// interpret cursor response
			interpret(inputStream, CHECKING);
		}
		catch (TException te)
		{
			throw new TIteratorException("Problem during checking cursor position.", te);
		}

		TMessageContentItem messageContentItem = getMessageContentItem(CHECKING);
		if (messageContentItem != null)
		{
			// On 8306, retry once at the preceding position; the retry passes false, so recursion
			// stops after one step.
			if (messageContentItem.getReturnValue().equals("8306") && subsequentRetryTillZero)
			{
				return isCursorPossibleAt(cursorPosition - 1, false);
			}
			else if (!messageContentItem.getReturnValue().equals("0"))
			{
				TTrace.trace(this, "isCursorPossibleAt(): returnValue=" + messageContentItem.getReturnValue());
				return false;
			}
			else
			{
				return true;
			}
		}
		else if (messageContentItem != null)
		{
			return messageContentItem.getReturnValue().equals("0");
		}
		else
		{
			// No message item is taken as success.
			return true;
		}
	}

	private void interpret(TInputStream inputStream, int infoResponseType)
			throws TStreamInterpretException
	{
		// The interpreter is shared; its info content is stored per slot right after each call,
		// keeping travelling and checking responses apart.
		inputStreamInterpreter.interpret(inputStream);
		if (infoResponseType == TRAVELLING)
		{
			travellingResponseInfoContent = inputStreamInterpreter.getResponseInfoContent();
		}
		else
		{
			checkingResponseInfoContent = inputStreamInterpreter.getResponseInfoContent();
		}
	}
	
	private TInputStream invokeFetchCursor(String cursorHandle, int cursorPosition, int quantity)
			throws TInvocationException
	{
		TCommandStatement cmd = this.getCommandStatement();
		
		cmd.addCommand(TCommand.CURSOR, TCommandValue.FETCH);
		cmd.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(cursorHandle));
		cmd.addCommandParameter(TCommandParameter.POSITION, new TCommandParameterValue(cursorPosition));
		cmd.addCommandParameter(TCommandParameter.QUANTITY, new TCommandParameterValue(quantity));
		
		return invocation.invoke(cmd, this.collection);
	}

	private TInputStream invokeCloseCursor(String cursorHandle)
			throws TInvocationException
	{
		TCommandStatement cmd = this.getCommandStatement();
		
		cmd.addCommand(TCommand.CURSOR, TCommandValue.CLOSE);
		cmd.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(cursorHandle));
		
		return invocation.invoke(cmd, this.collection);
	}

	private TCommandStatement getCommandStatement()
	{
		// Cleared before each use because the same statement object serves every cursor command.
		commandStatement.clear();
		return commandStatement;
	}
	
	private TIteratorException newIteratorException(TMessageContentItem messageContentItem)
	{
		if (messageContentItem == null)
		{
			return new TIteratorException("Unkown iterator problem.");
		}
		String returnValue = messageContentItem.getReturnValue();
		// retrieve code
		String code = ("");
		// Code, text and the first message line are read only when a return value is present;
		// otherwise they stay empty strings.
		if (!returnValue.equals(""))
		{
			// MessageText exist
			TMessageTextContentItem messageTextItem = messageContentItem.getMessageText();
			code = (messageTextItem != null) ? messageTextItem.getCode() : "";
		}
		// retrieve messagetext
		String text = ("");
		if (!returnValue.equals(""))
		{
			// MessageText exist
			TMessageTextContentItem messageTextItem = messageContentItem.getMessageText();
			text = (messageTextItem != null) ? messageTextItem.getText() : "";
		}
		// retrieve messageline
		String line = ("");
		if (!returnValue.equals(""))
		{
			// Messageline exist
			TMessageLineContentItem messageLineItem = messageContentItem.getMessageLine(0);
			line = (messageLineItem != null) ? messageLineItem.getText() : "";
		}
		return new TIteratorException(new TAccessFailureMessage(returnValue, code, text, line));
	}
	
	private TMessageContentItem getMessageContentItem(int infoResponseType)
	{
		TResponseInfoContent responseInfoContent = this.getResponseInfoContent(infoResponseType);
		TMessageContentItem messageContentItem = (TMessageContentItem)responseInfoContent.getItem(0, TMessageContentItem.SPECIFIER);
		
		// When the first message reports 0, a second message item, if present, decides the
		// outcome, so a non-zero result can still surface.
		if (messageContentItem != null && messageContentItem.getReturnValue().equals("0"))
		{
			TMessageContentItem lastMessageContentItem = (TMessageContentItem)responseInfoContent.getItem(1, TMessageContentItem.SPECIFIER);
			if (lastMessageContentItem != null)
			{
				return lastMessageContentItem; // a second message item takes precedence
			}
		}
		return messageContentItem;
	}
	
	private TResponseInfoContent getResponseInfoContent(int infoResponseType)
	{
		return (infoResponseType == TRAVELLING) ?
				travellingResponseInfoContent : checkingResponseInfoContent;
	}
	
	private TCursorContentItem getCursorContentItem(int infoResponseType)
	{
		return (TCursorContentItem)this.getResponseInfoContent(infoResponseType).
				getItem(0, TCursorContentItem.SPECIFIER);
	}
	
	private TInputStreamInterpreter inputStreamInterpreter = null;
	/**
	 * TRAVELLING holds the responses of block fetches and close; CHECKING holds only the probes
	 * made by isCursorPossibleAt.
	 */
	private static int TRAVELLING = 1;
	private static int CHECKING = 2;
	private TResponseInfoContent travellingResponseInfoContent = null;
	private TResponseInfoContent checkingResponseInfoContent = null;
	
	private TCommandStatement commandStatement = null;
	private TInvocation invocation = null;
	private String collection = null;
	private int primaryQuantity = 0;
	private String cursorHandle = "";
	/**
	 * Logical index across all blocks, starting at 0.
	 */
	private int currentLogicalIndex = 0;
}
