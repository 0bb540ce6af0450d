// Stand-in for the platform's native PDF writer behind android.graphics.pdf.PdfDocument (Skia's PDF backend):
// Robolectric has no natives for it, so every PdfDocument is closed from the start ("document is closed!").
// This shadow keeps the Java side (pages, PageInfo) and writes a plain PDF 1.4 file: one page per finished page,
// at its size, with the text drawn on its canvas in Helvetica. Each page's canvas is a TextCanvas that records
// the text drawn on it itself, so a page reads the same in legacy and native graphics. Lines and images are not kept.
package com.brarovo.pillbox.stubs.pdf

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    @RealObject private lateinit var real: PdfDocument
    private class Page(val width: Int, val height: Int, val content: String)
    private val pages = mutableListOf<Page>()

    @Implementation fun nativeCreateDocument(): Long = 1L
    @Implementation fun nativeFinishPage(document: Long) = Unit
    @Implementation fun nativeClose(document: Long) = Unit

    /** The page's canvas: keeps each text drawn on it as a PDF text operation (y from the page's bottom). */
    private class TextCanvas(private val pageHeight: Int) : Canvas() {
        val operations = mutableListOf<String>()

        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            val escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
            operations += "BT /F1 ${paint.textSize} Tf $x ${pageHeight - y} Td ($escaped) Tj ET"
        }
    }

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val document = reflector(PdfDocumentReflector::class.java, real)
        document.throwIfClosed()
        document.throwIfCurrentPageNotFinished()
        val page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, TextCanvas(info.pageHeight)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info),
        )
        ReflectionHelpers.setField(real, "mCurrentPage", page)
        return page
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        val content = (page.canvas as TextCanvas).operations.joinToString("\n")
        pages += Page(page.info.pageWidth, page.info.pageHeight, content)
        reflector(PdfDocumentReflector::class.java, real).finishPage(page)
    }

    @Implementation
    fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: String) {
            offsets += pdf.size()
            pdf.write("${offsets.size} 0 obj\n$body\nendobj\n".toByteArray(Charsets.ISO_8859_1))
        }
        pdf.write("%PDF-1.4\n".toByteArray())
        // Objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream per page.
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>")
        obj("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>")
        pages.forEachIndexed { i, page ->
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.width} ${page.height}] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>")
            val stream = page.content.toByteArray(Charsets.ISO_8859_1)
            obj("<< /Length ${stream.size} >>\nstream\n${String(stream, Charsets.ISO_8859_1)}\nendstream")
        }
        val xref = pdf.size()
        pdf.write(
            ("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n" +
                offsets.joinToString("") { "%010d 00000 n \n".format(it) } +
                "trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toByteArray(),
        )
        out.write(pdf.toByteArray())
    }

    @ForType(PdfDocument::class)
    interface PdfDocumentReflector {
        @Direct fun finishPage(page: PdfDocument.Page)
        fun throwIfClosed()
        fun throwIfCurrentPageNotFinished()
    }
}
